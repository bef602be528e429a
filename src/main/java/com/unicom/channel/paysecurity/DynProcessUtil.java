/*
 * Runs "ps" through the shell and parses each output line that contains this process's id. It
 * collects the pids of processes whose parent is this process, skipping shell and dexopt rows.
 * getProcessIdList turns the result into an int array. A failure while reading stops parsing and
 * returns whatever was collected so far.
 */
package com.unicom.channel.paysecurity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynProcessUtil
{
  /**
   * Matches a number with whitespace on both sides; the first two matches in a ps row are taken as
   * the pid and the parent pid.
   */
  private static final Pattern PID_PATTERN = Pattern.compile("\\s(\\d+?)\\s");
  /**
   * Rows ending in the shell path, such as the shell spawned by this very exec, are excluded.
   */
  private static final Pattern PS_PATTERN = Pattern.compile("\\s+/system/bin/sh$");
  private static final Pattern DEXOPT_PATTERN = Pattern.compile("\\s+dexopt$");

  // Lists the pids from "ps" whose parent is this process, skipping shells and dexopt
  private static ArrayList<Integer> getChildProcessId()
  {
    int myPid = android.os.Process.myPid();
    String mypidstr = String.valueOf(myPid);
    ArrayList<Integer> ids = new ArrayList<Integer>();
    Process p = null;
    BufferedReader reader = null;
    try {
      p = Runtime.getRuntime().exec(new String[] { "/system/bin/sh", "-c", "ps" });
      reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String line = null;
      // contains is only a cheap prefilter, since the pid digits may also appear inside other
      // numbers; the real check compares parsed values.
      while ((line = reader.readLine()) != null) { if (line.contains(mypidstr)) {
          Matcher pid_matcher = PID_PATTERN.matcher(line);
          Matcher ps_matcher = PS_PATTERN.matcher(line);
          Matcher dexopt_matcher = DEXOPT_PATTERN.matcher(line);
          int[] pt_ids = new int[2];
          int index = 0; for (int find_start = 0; 
            (pid_matcher.find(find_start)) && 
            (index < 2); 
            ++index)
          {
            // Restarting one character after the match start lets neighbouring numbers share a
            // space: in " 1234 567 " the first match starts at 0, and searching again from 1 finds
            // " 567 " at position 5.
            find_start = pid_matcher.start() + 1;
            pt_ids[index] = Integer.parseInt(pid_matcher.group(1));
          }

          // With myPid 1234, a row with pid 1300 and parent 1234 is kept, while this process's own
          // row (pid 1234) and rows with another parent are skipped.
          if ((pt_ids[0] == myPid) || 
            (pt_ids[1] != myPid)) continue; if ((ps_matcher.find()) || (dexopt_matcher.find())) continue;
          ids.add(Integer.valueOf(pt_ids[0]));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // The ps process is destroyed and the reader closed even when parsing failed.
        if (p != null) p.destroy();  } catch (Exception e) {
      }
      try { if (reader != null) reader.close();  } catch (Exception e) {
      }
    }
    return ids;
  }

  public static int[] getProcessIdList()
  {
    ArrayList<Integer> idlist = getChildProcessId();
    // Returns null rather than an empty array when no child was found.
    if ((idlist == null) || (idlist.size() <= 0)) return null;
    int[] result = new int[idlist.size()];
    for (int i = 0; i < idlist.size(); ++i)
    {
      result[i] = idlist.get(i).intValue();
    }
    return result;
  }
}
