/*
 * execCommand starts su or sh and writes the command followed by exit to its input. It then reads
 * all standard output, then all standard error, and only afterwards waits for the exit code. All
 * three results are returned together in a CommandResult.
 */
package us.drabevan.screen;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a shell command, as root through su or as the app through sh, and collects its exit code
 * and output.
 */
public class ShellUtils {

	public static CommandResult execCommand(String command, boolean isRoot) {
		// The value stays -1 when the shell cannot start or the wait is interrupted. The exception
		// message then ends up in errorMsg.
		int result = -1;
		StringBuilder successMsg = new StringBuilder();
		StringBuilder errorMsg = new StringBuilder();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			// The trailing exit ends the shell after the command, so both readers reach end of
			// stream.
			os.writeBytes(command + "\nexit\n");
			os.flush();
			os.close();
			readLines(new BufferedReader(new InputStreamReader(process.getInputStream())), successMsg);
			readLines(new BufferedReader(new InputStreamReader(process.getErrorStream())), errorMsg);
			result = process.waitFor();
		} catch (IOException | InterruptedException e) {
			errorMsg.append(e.getMessage());
		} finally {
			if (process != null) {
				// The process is destroyed in the finally block, so it is released on both success
				// and failure.
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg.toString(), errorMsg.toString());
	}

	private static void readLines(BufferedReader reader, StringBuilder out) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			// Every line, including the last, ends with '\n' whatever the original line ending
			// was.
			out.append(line).append('\n');
		}
		reader.close();
	}

	public static class CommandResult {
		public final int result;
		public final String successMsg;
		public final String errorMsg;

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}
}
