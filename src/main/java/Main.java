/*
 * Starts the JavaFX application with one window, titled Password Generator, showing the view
 * loaded from Main.fxml beside Main.
 */
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application
{
	@Override
	public void start(Stage stage) throws Exception
	{
		stage.setScene(new Scene(FXMLLoader.load(getClass().getResource("Main.fxml"))));
		stage.setTitle("Password Generator");
		stage.show();
	}

	public static void main(String[] args)
	{
		launch(args);
	}
}
