/*
 * The start: under Robolectric, opens the manifest's launcher activity and plays the session file named by
 * -Dsession, one action a line (see README.md), printing what the app does.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() throws Exception {
		Session session = new Session(true);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("session")))) {
			session.play(line);
		}
	}
}
