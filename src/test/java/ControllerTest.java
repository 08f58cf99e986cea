/*
 * Tests the controller behind Main.fxml by driving its controls and checking the labels it fills.
 * The toolkit is started once per class, and a fresh view is loaded before each test. Every check
 * runs on the JavaFX thread through onFx, which blocks until the check ends and rethrows its
 * failure. The tests read options.properties from the working directory, and one test rewrites
 * that file and then restores it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ControllerTest
{
	Controller controller;

	@BeforeClass
	public static void startToolkit()
	{
		// onFx needs the toolkit running, and Platform.startup throws if the toolkit has already
		// been started.
		Platform.startup(() -> {
		});
	}

	// Loads the window's view the way Main does, so each test drives a fresh Controller
	@Before
	public void loadView() throws Throwable
	{
		onFx(() -> {
			FXMLLoader loader = new FXMLLoader(Main.class.getResource("Main.fxml"));
			loader.load();
			controller = loader.getController();
			return null;
		});
	}

	// Runs the task on the JavaFX thread and rethrows what it threw
	static void onFx(Callable<Void> task) throws Throwable
	{
		FutureTask<Void> future = new FutureTask<Void>(task);
		Platform.runLater(future);
		try
		{
			// Blocks the test thread until the task ends, so the test cannot finish before its
			// checks do.
			future.get();
		}
		catch (ExecutionException e)
		{
			// Unwraps the failure so an AssertionError thrown on the JavaFX thread fails the test
			// as itself.
			throw e.getCause();
		}
	}

	@Test
	public void startShowsFirstStyleOfOptionsFile() throws Throwable
	{
		TreeMap<String, String> styleMap = new TreeMap<String, String>();
		for (String line : Files.readAllLines(Paths.get("options.properties")))
		{
			// The TreeMap sorts style names, so firstKey is the alphabetically first style.
			styleMap.put(line.split("=")[0], line.split("=")[1]);
		}
		String first = styleMap.firstKey();
		onFx(() -> {
			assertEquals(new ArrayList<String>(styleMap.keySet()), controller.styles.getItems());
			assertEquals(first, controller.styles.getValue());
			assertEquals(styleMap.get(first), controller.characters.getText());
			assertEquals("Status: " + first + " chosen.", controller.status.getText());
			// The expected count is the number of characters raised to the default length 8; for
			// example, ten digits give 100000000.
			BigInteger count = BigInteger.valueOf(styleMap.get(first).length()).pow(8);
			assertEquals("Entropy: " + count, controller.entropy.getText());
			return null;
		});
	}

	@Test
	public void startSkipsLinesThatHoldNoStyle() throws Throwable
	{
		Path options = Paths.get("options.properties");
		// The saved bytes are written back in finally, even if an assertion fails.
		byte[] original = Files.readAllBytes(options);
		try
		{
			// Holds a comment line, an empty line and a value containing '=', so only Equals
			// should load, keeping everything after its first '='.
			Files.write(options, "# name=characters\r\n\r\nEquals=ab=cd\r\n".getBytes("UTF-8"));
			// The view is reloaded because the style list is read when the view loads.
			loadView();
			onFx(() -> {
				assertEquals(Arrays.asList("Equals"), controller.styles.getItems());
				assertEquals("ab=cd", controller.characters.getText());
				return null;
			});
		}
		finally
		{
			Files.write(options, original);
		}
	}

	@Test
	public void choosingStyleFillsCharacters() throws Throwable
	{
		onFx(() -> {
			controller.styles.setValue("Digits");
			assertEquals("0123456789", controller.characters.getText());
			assertEquals("Status: Digits chosen.", controller.status.getText());
			assertEquals("Entropy: 100000000", controller.entropy.getText());
			return null;
		});
	}

	@Test
	public void generateUsesCharactersOrAsksForThem() throws Throwable
	{
		onFx(() -> {
			String chars = controller.characters.getText();
			controller.generate.fire();
			String generated = controller.password.getText();
			assertEquals(8, generated.length());
			for (char c : generated.toCharArray())
			{
				assertTrue(chars.indexOf(c) >= 0);
			}
			assertEquals("Status: Password generated!", controller.status.getText());
			controller.characters.setText("");
			// With no characters, generate keeps the previous password and asks for characters.
			controller.generate.fire();
			assertEquals(generated, controller.password.getText());
			assertEquals("Status: Enter characters for password!", controller.status.getText());
			return null;
		});
	}

	@Test
	public void entropyFollowsCharactersAndLength() throws Throwable
	{
		onFx(() -> {
			controller.characters.setText("abcdefghijklmnopqrstuvwxyz");
			// 26 letters over 8 places give 26^8 = 208827064576.
			assertEquals("Entropy: 208827064576", controller.entropy.getText());
			controller.characters.setText("0123456789");
			controller.passwordLength.getValueFactory().setValue(60);
			// 10^60 is printed in scientific notation, so only the prefix is checked.
			assertTrue(controller.entropy.getText().startsWith("Entropy: 1.000000e+60"));
			return null;
		});
	}
}
