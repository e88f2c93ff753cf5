package com.belnoro.cop;

import android.graphics.Bitmap;

import com.velletra.game.AbstractGameManager;
import com.velletra.game.Device;
import com.velletra.story.ExitTrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the game: COPActivity on an 800x480 landscape phone with an accelerometer, played
 * from the steps file that -Dplay names, one step a line (see README). Not in the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private Device device;
	/** How many of the device's errors are printed. */
	private int reported;

	@Test
	public void play() throws IOException {
		device = new Device();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			boolean[] known = {true};
			// the game ends its process with System.exit, which ends the run as it ends the app
			Integer exit = ExitTrap.exitStatus(() -> known[0] = step(w));
			if (exit != null) {
				System.out.printf("%-28s the game exited with status %d%n", line.trim(), exit);
				break;
			}
			if (!known[0]) {
				System.out.println("unknown step, skipped: " + line);
				continue;
			}
			AbstractGameManager manager = device.manager();
			System.out.printf("%-28s screen=%s music=%s sound=%s vibra=%s playing=%s%n", line.trim(),
					device.screen() == null ? null : device.screen().getClass().getSimpleName(),
					manager.musicEnabled, manager.soundEnabled, manager.vibraEnabled, manager.isPlaying());
			for (; reported < device.errors.size(); reported++) {
				System.out.println("game thread threw:");
				device.errors.get(reported).printStackTrace(System.out);
			}
		}
		device.stop();
	}

	/** Plays one step; false where the step is unknown. */
	private boolean step(String[] w) {
		switch (w[0]) {
			case "wait": device.run(Long.parseLong(w[1])); break;
			case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "drag": device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]),
					Float.parseFloat(w[4]), Integer.parseInt(w[5])); break;
			case "back": device.back(); break;
			case "shake": device.shake(); break;
			case "pause": device.controller.pause(); break;
			case "resume": device.controller.resume(); break;
			case "restart":
				device.stop();
				device = new Device();
				reported = 0;
				break;
			case "shot": save(device.shot(), w[1]); break;
			default: return false;
		}
		return true;
	}

	private static void save(Bitmap screen, String name) {
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("saved " + file);
	}
}
