/*
 * Starts and stops the system screenrecord binary through ShellUtils. startRecording builds one
 * command line from the "duration" and "bitrate" preferences and runs it on a new thread, so the
 * caller returns while recording goes on. stopRecording finds that process by grepping ps output
 * for the same SYS_RECORD_COMMAND string and sends it signal 2 (SIGINT).
 */
package us.drabevan.screen;

import android.content.SharedPreferences;
import android.util.Log;

public class MyRecorder {
	public static String SYS_RECORD_COMMAND = "/system/bin/screenrecord";
	
	public static void startRecording(SharedPreferences prefs, String fileName){
		// Non-premium builds always record at most 120 seconds. Premium reads "duration", and zero
		// or a negative value (default "-1") means no limit, so --time-limit is left out. A
		// non-numeric value throws NumberFormatException.
		int duration = 60*2;
		if(Constants.PREMIUM) {
			duration = Integer.parseInt(prefs.getString("duration", "-1"));
			if(duration <= 0) {duration = -1;}
		}
		// The preference is in megabits per second, so "8" becomes --bit-rate 8000000.
		double bitrate = Double.parseDouble(prefs.getString("bitrate", "8"));

		final String command = SYS_RECORD_COMMAND
			+ " --bit-rate "
			+ (int)(1000000*bitrate)
			+ (duration > 0 ? (" --time-limit " + duration) :  "")
			+ " "
			+ shellQuote(fileName)
			+ " "
		;
		
		new Thread(){
        	@Override
        	public void run(){
        		ShellUtils.CommandResult res = ShellUtils.execCommand(command, true);
        		Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
        	}
        }.start();
	}
	
	private static String shellQuote(String value) {
		// Wraps the value in single quotes and turns each embedded quote into '\'', so a'b becomes
		// 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	public static void stopRecording(){
		String result;
		ShellUtils.CommandResult res = ShellUtils.execCommand("ps | grep " + SYS_RECORD_COMMAND, false);
		result = res.successMsg;
		// Only runs of spaces are collapsed. The second space-separated token of the ps output is
		// taken as the PID to signal.
		result = result.trim().replaceAll(" +", " ");
		Log.d("DEBUG", "res:" + result + "| original:" + res.successMsg + ":");
		
		if(!result.isEmpty()){
			String[] list = result.split(" ");
			if(list != null && list.length >= 2){
				String pidStr = list[1];
				Log.d("DEBUG", "pidStr=" + pidStr);
				res = ShellUtils.execCommand("kill -2 " + pidStr, true);
        		Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
			}
		}
	}
}
