package com.priritro.tv.dldj.host;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.priritro.payment.manager.preference.PreferenceHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app on a 1920x1080 TV screen in Robolectric, with the backend
 * stand-in, and lets a person (or a piped script) drive it like a TV remote. Arguments, as
 * Android's own "am start" takes them: [-n ACTIVITY] [-d URI] [--es KEY TEXT] [--ei KEY INT]
 * [--ez KEY true|false] [--el KEY LONG]; with no activity the manifest's launcher starts, or, with
 * -d alone, the activity whose intent filter takes the URI. A named activity gets a session from
 * the server, as the app's start would, in its JSESSIONID extra.
 * --pref KEY TEXT sets one of the app's preferences first, as an earlier run of the app would have
 * (e.g. apk_type and channel_type, which the app's start writes); --prefi KEY INT sets a number one
 * (e.g. play_video_line_type, the video line the user centre chooses).
 * Commands, one a line: up, down, left, right, enter, back, type TEXT, shot FILE.png, wait, quit.
 */
public class Screen {

    public static void main(String[] args) {
        System.setProperty("screen.args", String.join("\n", args));
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads behind that would keep the JVM up.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws IOException {
            Host host = new Host();
            host.start(intent(host, System.getProperty("screen.args", "").split("\n")));
            show(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                String command = line.split("\\s+", 2)[0];
                String rest = line.substring(command.length()).trim();
                if (command.isEmpty()) {
                    continue;
                } else if (command.equals("quit")) {
                    return;
                } else if (command.equals("type")) {
                    host.type(rest);
                } else if (command.equals("shot")) {
                    shot(host, rest);
                } else if (command.equals("wait")) {
                    host.settle();
                } else if (keyCode(command) != 0) {
                    host.key(keyCode(command));
                } else {
                    System.out.println("unknown command: " + command
                            + " (up, down, left, right, enter, back, type TEXT, shot FILE.png, wait, quit)");
                    continue;
                }
                show(host);
            }
        }

        private static Intent intent(Host host, String[] args) {
            Intent intent = null;
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (arg.isEmpty()) {
                    continue;
                }
                if (arg.equals("-n") || !arg.startsWith("-")) {
                    String name = arg.equals("-n") ? args[++i] : arg;
                    if (name.startsWith(".")) {
                        name = host.context.getPackageName() + name;
                    }
                    intent = new Intent().setComponent(new ComponentName(host.context, name));
                    continue;
                }
                if (arg.equals("-d")) {
                    if (intent == null) {
                        intent = new Intent();
                    }
                    intent.setData(Uri.parse(args[++i]));
                    continue;
                }
                if (arg.equals("--pref")) {
                    PreferenceHelper.put(host.context, args[++i], args[++i]);
                    continue;
                }
                if (arg.equals("--prefi")) {
                    PreferenceHelper.put(host.context, args[++i], Integer.parseInt(args[++i]));
                    continue;
                }
                if (intent == null) {
                    intent = launcher(host);
                }
                String key = args[++i];
                String value = args[++i];
                if (arg.equals("--ei")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (arg.equals("--ez")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else if (arg.equals("--el")) {
                    intent.putExtra(key, Long.parseLong(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
            if (intent == null) {
                return launcher(host);
            }
            // Callers hand every screen the session the app's start got; so does this command.
            if (intent.getComponent() != null && !intent.hasExtra("JSESSIONID")) {
                String channel = intent.getStringExtra("channelType");
                String apkType = intent.getStringExtra("apkType");
                intent.putExtra("JSESSIONID", host.session(channel == null ? "LeTV" : channel, apkType == null ? "dldj" : apkType));
            }
            return intent;
        }

        private static Intent launcher(Host host) {
            return host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
        }

        private static void shot(Host host, String file) throws IOException {
            View root = host.root();
            if (root == null || file.isEmpty()) {
                System.out.println("nothing to draw, or no file named");
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("drawn to " + file);
        }

        private static void show(Host host) {
            System.out.println("activity: " + (host.top() == null ? "none (the app has closed)" : host.top().getClass().getName()));
            if (host.dialog() != null) {
                System.out.println("dialog: " + host.dialog().getClass().getSimpleName());
            }
            System.out.println("focus: " + host.describe(host.focused()));
            System.out.println("texts: " + String.join(" | ", host.texts()));
            for (String news : host.news()) {
                System.out.println(news);
            }
            System.out.print("> ");
            System.out.flush();
        }

        private static int keyCode(String command) {
            switch (command) {
                case "up":
                    return KeyEvent.KEYCODE_DPAD_UP;
                case "down":
                    return KeyEvent.KEYCODE_DPAD_DOWN;
                case "left":
                    return KeyEvent.KEYCODE_DPAD_LEFT;
                case "right":
                    return KeyEvent.KEYCODE_DPAD_RIGHT;
                case "enter":
                    return KeyEvent.KEYCODE_DPAD_CENTER;
                case "back":
                    return KeyEvent.KEYCODE_BACK;
                default:
                    return 0;
            }
        }
    }
}
