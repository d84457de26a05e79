package cn.cyronex.iat3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app from its manifest's launcher and plays a user's steps read from the file named by -Dsteps,
 * printing the screen after each. Run through ./start (README), not in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Phone phone = Phone.launch();
        System.out.print("=== start\n" + phone.screen());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                phone.run(line);
            } catch (Exception e) {
                System.out.println("!! " + line + ": " + e);
            }
            System.out.print("=== " + line + "\n" + phone.screen());
        }
    }
}
