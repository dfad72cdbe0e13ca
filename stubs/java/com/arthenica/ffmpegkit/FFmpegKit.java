/* Stand-in for FFmpegKit, which is not served: each session runs Debian's ffmpeg as a process and
 * keeps its return code and output. */
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FFmpegKit {
    private FFmpegKit() {}

    public static FFmpegSession executeWithArguments(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // Each call starts a separate ffmpeg process with -nostdin added before the given
        // arguments, so it never waits on this process's input; the real library runs ffmpeg
        // inside the app with only the given arguments.
        command.add("-nostdin");
        for (String a : arguments) command.add(a);
        try {
            Process proc = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return new FFmpegSession(new ReturnCode(proc.waitFor()), output);
        } catch (IOException e) {
            return new FFmpegSession(new ReturnCode(1), String.valueOf(e));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new FFmpegSession(new ReturnCode(255), String.valueOf(e));
        }
    }

    /** Splits the command line on spaces; single or double quotes keep spaces inside an argument. */
    public static FFmpegSession execute(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else cur.append(c);
            } else if (c == '"' || c == '\'') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) args.add(cur.toString());
                cur.setLength(0);
                inArg = false;
            } else {
                cur.append(c);
                inArg = true;
            }
        }
        if (inArg) args.add(cur.toString());
        return executeWithArguments(args.toArray(new String[0]));
    }
}
