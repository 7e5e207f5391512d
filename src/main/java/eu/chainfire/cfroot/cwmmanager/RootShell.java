/*
 * Every call starts a fresh su process, so no shell state such as the working directory carries
 * over between calls. runCommand and runCommands just forward to run. isAvailable is the root
 * check and goes through the same path.
 */
package eu.chainfire.cfroot.cwmmanager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands as root: su is started, the commands are written to its standard input, and the
 * call waits for it to end. When su can't be started or refuses, nothing is thrown and null is
 * returned.
 */
public final class RootShell {
	/**
	 * True when su grants root, that is when id run through it reports uid 0.
	 */
	public static boolean isAvailable() {
		List<String> ret = runCommand("id");
		// Only the first output line is checked. A line like "uid=0(root) gid=0(root)" passes; a
		// null list from a refused su or an empty list fails.
		return ret != null && ret.size() > 0 && ret.get(0).contains("uid=0");
	}

	public static List<String> runCommand(String command) {
		return run(command);
	}

	public static List<String> runCommands(String[] commands) {
		return run(commands);
	}

	/**
	 * Returns the lines the commands printed on standard output, or null when su failed.
	 */
	public static List<String> run(String... commands) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			OutputStream stdin = process.getOutputStream();
			for (String command : commands) {
				// Each command is sent as its own line, in the order given, to the same shell.
				stdin.write((command + "\n").getBytes("UTF-8"));
			}
			// su's own exit code tells a refusal apart from a command that failed
			stdin.write("exit 0\n".getBytes("UTF-8"));
			// Closing stdin ends su's input, so the shell stops after the final exit.
			stdin.close();

			List<String> output = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				output.add(line);
			}
			reader.close();
			// Standard error is read to its end and discarded.
			while (process.getErrorStream().read() >= 0) { }
			// waitFor is called only after both streams reach their end. A nonzero exit gives null
			// even though output was read.
			return process.waitFor() == 0 ? output : null;
		} catch (Exception e) {
			return null;
		}
	}
}
