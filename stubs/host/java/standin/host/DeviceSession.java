/*
 * Stand-in for a person at the device: reads one command a line on standard input and prints the
 * screen after each. Commands: tap <id name or shown text> | type <id name> <text> | back |
 * enter <id> (the keyboard's action key) | hold <id or text> (long press) | screen | shot <file.png> | js <interface>.<method> <arg|arg> | allow | deny | restart (the app's
 * process ends and starts again; its saved data stays) | quit
 */
package standin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {

    @Test
    public void run() throws Exception {
        Device device = new Device().start();
        System.out.println(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                switch (parts[0]) {
                    case "tap": {
                        // "tap <view> x5": five quick taps
                        java.util.regex.Matcher times = java.util.regex.Pattern.compile("(.*) x(\\d+)").matcher(arg);
                        if (times.matches()) {
                            for (int i = Integer.parseInt(times.group(2)); i > 0; i--) {
                                device.find(times.group(1)).performClick();
                            }
                            device.settle();
                        } else {
                            device.tap(arg);
                        }
                        break;
                    }
                    case "type": {
                        String[] field = arg.split(" ", 2);
                        device.type(field[0], field.length > 1 ? field[1] : "");
                        break;
                    }
                    case "touch": {
                        // "touch <view> x y [x y...]": a tap, or a drag through the points
                        String[] words = arg.split(" ");
                        int[] xy = new int[words.length - 1];
                        for (int i = 1; i < words.length; i++) {
                            xy[i - 1] = Integer.parseInt(words[i]);
                        }
                        device.touch(words[0], xy);
                        break;
                    }
                    case "back": device.back(); break;
                    case "enter": device.enter(arg); break;
                    case "hold": device.hold(arg); break;
                    case "allow": device.answerPermission(true); break;
                    case "restart": device = new Device().start(); break;
                    case "deny": device.answerPermission(false); break;
                    case "js": System.out.println("= " + device.js(arg)); break;
                    case "screen": device.settle(); break;
                    case "shot": device.shot(arg); System.out.println("saved " + arg); break;
                    case "quit": return;
                    default: System.out.println("commands: tap <id|text> [xN], type <id> <text>, touch <id> x y [x y..], enter <id>, hold <id|text>, back, screen, shot <file.png>, js <interface>.<method> <arg|arg>, allow, deny, restart, quit");
                }
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("! " + cause);
                cause.printStackTrace();
            }
            System.out.println(device.screen());
        }
    }

    public static void main(String[] args) {
        org.junit.runner.Result result = org.junit.runner.JUnitCore.runClasses(DeviceSession.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
