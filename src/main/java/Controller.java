/*
 * JavaFX controller for a password generator. Named character sets are loaded from a
 * name=characters file into a sorted map, and the chosen set is copied into an editable text area.
 * Clicking generate draws the chosen number of characters from that text with SecureRandom. Any
 * change to the style, the text or the length recomputes the label value, which is the set size
 * raised to the password length.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class Controller implements Initializable
{
	@FXML
	Button generate;
	@FXML
	Spinner<Integer> passwordLength;
	@FXML
	TextField password;
	@FXML
	TextArea characters;
	@FXML
	ChoiceBox styles;
	@FXML
	Label entropy;
	@FXML
	Label status;
	/**
	 * Maps each style name to its characters. A TreeMap keeps the names sorted, so the choice box
	 * lists them alphabetically and preselects the first name.
	 */
	Map<String, String> styleMap;

	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		// Get Password Styles
		String optionsString = readFile("options.properties");
		if (optionsString == null)
		{
			// This single style is used when the file is missing or unreadable, so the choice box
			// still gets an item to select.
			optionsString = "Alphabet=abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		// Each line holds one style as name=characters; blank lines, # comments and lines
		// without an equals sign are skipped.
		String[] options = optionsString.split("\n");
		styleMap = new TreeMap<String, String>();
		for (int i = 0; i < options.length; i++)
		{
			// The limit of 2 splits only at the first equals sign, so "Sym=a=b" keeps "a=b" as its
			// characters.
			String[] keyValue = options[i].split("=", 2);
			if (keyValue.length == 2 && !options[i].startsWith("#"))
			{
				styleMap.put(keyValue[0], keyValue[1]);
			}
		}
		List<String> keys = new ArrayList<String>();
		keys.addAll(styleMap.keySet());
		ObservableList<String> observableList = FXCollections.observableList(keys);
		styles.setItems(observableList);
		styles.setValue(styles.getItems().get(0));

		// Setup events, listeners, etc.
		styles.setOnAction(event -> {
			characters.setText(styleMap.get(styles.getValue()));
			setStatus(styles.getValue() + " chosen.");
			calculateEntropy();
		});
		// Setting the value before the handler existed fired nothing, so this event fills the text
		// area with the preselected style.
		styles.fireEvent(new ActionEvent()); // fire event once for initialization
		characters.textProperty().addListener((observable, oldValue, newValue) -> {
			calculateEntropy();
		});
		passwordLength.valueProperty().addListener((observable, oldValue, newValue) -> {
			calculateEntropy();
		});
		passwordLength.setEditable(true);
		calculateEntropy();
	}

	// Reads a file and returns the complete contents as a string
	private String readFile(String filename)
	{
		try
		{
			File file = new File(filename);
			FileInputStream fis = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			fis.read(data);
			fis.close();
			return new String(data, "UTF-8");
		}
		catch (FileNotFoundException e)
		{
			System.out.println("Error: The file could not be found");
		}
		catch (IOException e)
		{
			System.out.println("Error: IOException happened");
		}
		// Both failure paths fall through to null, which makes initialize use its fallback style.
		return null;
	}

	// Generate a random password with given text style and length
	public void generatePassword()
	{
		String chars = characters.getText();
		int length = passwordLength.getValue();
		// An empty set would make nextInt(0) throw, so the user is asked for characters instead.
		if (chars.length() > 0)
		{
			String passwordString = makePassword(chars, length);
			password.setText(passwordString);
			setStatus("Password generated!");
		}
		else
		{
			setStatus("Enter characters for password!");
		}
	}

	// Keeps selecting from the chars variable a number of times equal to length
	// parameter
	private String makePassword(String chars, int length)
	{
		SecureRandom random = new SecureRandom();
		String password = "";
		for (int i = 0; i < length; i++)
		{
			// Each position independently picks a uniform index from 0 to length minus one.
			// Repeated characters are drawn more often, so "aab" yields 'a' two times in three.
			int rand = random.nextInt(chars.length());
			password += chars.charAt(rand);
		}
		return password;
	}

	private void setStatus(String statusString)
	{
		status.setText("Status: " + statusString);
	}

	// Calculates the entropy of the password, limiting the number of digits if
	// needed
	private void calculateEntropy()
	{
		int length = passwordLength.getValue();
		int charsetLength = characters.getLength();
		// Counts the possible passwords; for example, 26 characters at length 8 gives
		// 208827064576.
		double entropyValue = Math.pow(charsetLength, length);
		BigDecimal bd = new BigDecimal(entropyValue);
		String format = "Entropy: %e";
		// The exact decimal digits of the double decide the format. 26^8 has 12 digits and prints
		// whole, while 62^20 has 36 digits and prints as 7.04...e+35.
		if (bd.toString().length() < 35)
		{
			format = "Entropy: %.0f";
		}
		entropy.setText(String.format(format, entropyValue));
	}
}
