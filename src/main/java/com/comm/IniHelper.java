/*
 * Reads and writes a line-based INI-like text in which a section is a "[name]" line followed by
 * "key=value" lines, and an entry outside any section is written as "[key]=value". Lines are split
 * on CRLF only and trimmed; getConfigByData and setConfigData both look for the section header,
 * then for the key, stopping at the next line that starts with "[". The file overloads go through
 * FileHelper and remember the last existing file in def_filename, which the filename-less
 * getConfig and setConfig reuse. The suffix overloads try "node_suffix" before the plain node.
 */
package com.comm;

public class IniHelper {

    private static String def_filename = null;
    public static void  setDefaultFilename(String filename){
            def_filename = filename;
    }
    /**
     * Returns an empty string until a default file is known.
     */
    public static String getConfig(String node, String className) {

        String tmp = "";
        if(def_filename != null){
            tmp = getConfig(def_filename, node, className);
        }
        return tmp;
    }

    public static String getConfig(String filename, String node, String className, String suffix) {

        // Example: node "ip" with suffix "2" looks up "ip_2" first and falls back to "ip" only
        // when that result is empty.
        String tmp = getConfig(filename,node + "_" + suffix, className);
        if (tmp.isEmpty())
            tmp = getConfig(filename,node, className);
        return tmp;
    }
    public static String getConfig(String filename, String node, String className) {
        if(FileHelper.existsFile(filename)){
            // Any existing file read here becomes the default for later filename-less calls.
            def_filename = filename;
            String tmp = FileHelper.readFile(filename);
            if (tmp.length() > 0) {
                tmp = getConfigByData(tmp, node, className);
                return tmp;
            } else
                return "";
        }
        return "";
    }

    public static String getConfigByData(String data, String node, String className, String suffix){

        String tmp = getConfigByData(data,node + "_" + suffix, className);
        if (tmp.isEmpty()) tmp = getConfigByData(data,node, className);
        return tmp;
    }

    public static String getConfigByData(String data, String node, String className) {

        try {

            String result = "";
            // Brackets are stripped so that "[ip]" and "ip" name the same key.
            node = node.replace("[", "").replace("]", "");

            if (data == null || data.isEmpty())
                return "";

            // Only CRLF splits lines; text without it is treated as a single line.
            boolean ismore = data.contains("\r\n");
            String[] arr;
            if (ismore) arr  = data.split("\r\n");
            else arr = new String[] { data };

            boolean isinitial = true;
            boolean isclassname = className != null && !className.isEmpty();

            // With a section name, key matching stays off until the exact "[className]" line
            // appears.
            if (isclassname) isinitial = false;

            // inside a section the key is matched as "node=", otherwise as "[node]=", as setConfigData writes it
            String skey = "";
            if (!isclassname) skey = "[";

            skey += node.replace("[", "").replace("]", "");
            if (isclassname) skey += "=";
            else skey += "]=";

            for (int j = 0; j < arr.length; j++) {
                String tmp = arr[j].trim();
                if (tmp.isEmpty()) continue;

                if (isinitial) {

                    // The line must be longer than the key, so a bare "ip=" is not matched and the
                    // result stays empty; "ipx=1" fails the prefix check for "ip=".
                    if (tmp.length() > skey.length() && tmp.substring(0, skey.length()).equals(skey)) {
                        result = tmp.substring(skey.length()).trim();
                        break;
                    } else {
                        // Inside a section, reaching the next header ends the search with an empty
                        // result; without a section, header lines are just skipped.
                        if (isclassname && tmp.substring(0, 1).equals("[")) break;
                    }
                } else {
                    if (tmp.equals("[" + className + "]")) isinitial = true;
                }
            }

            return result;
        } catch (Exception ex) {
            LogHelper.printStackTrace(ex);
            return "";
        }
    }

    /**
     * Returns the "[nodeName]" line and every non-empty line after it up to the end of the data,
     * not only up to the next section, each line ending in CRLF. The result is empty when that
     * line is absent.
     */
    public static String getConfigNodes(String data, String nodeName) {
        try {
            if (data == null || data.isEmpty()) return "";
            boolean isStart = false;

            boolean ismore = data.contains("\r\n");
            String[] arr;
            if (ismore) arr  = data.split("\r\n");
            else arr = new String[] { data };
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                String tmp = arr[i].trim();
                if (tmp.isEmpty()) continue;
                if (isStart) {
                    sb.append(tmp + "\r\n");
                } else {
                    if (tmp.equals("[" + nodeName + "]")) {
                        sb.append(tmp + "\r\n");
                        isStart = true;
                    }
                }
            }

            return sb.toString();
        } catch (Exception ex) {
            LogHelper.printStackTrace(ex);
            return "";
        }
    }

    public static boolean setConfig(String node, String val, String className) {
        if(def_filename != null)
            return setConfig(def_filename,node,val,className);
        return false;
    }

    /**
     * A missing file starts from empty text after a fixed directory is created. The rewritten text
     * then replaces the whole file, and any exception gives false.
     */
    public static boolean setConfig(String filename, String node, String val, String className) {
        try {
            String tmp = "";
            if (FileHelper.existsFile(filename))
                tmp = FileHelper.readFile(filename);
            else
                FileHelper.mkdir("/sdcard/skyres");

            tmp = setConfigData(tmp, node, val, className);
            FileHelper.writeFile(filename, tmp);

            return true;

        } catch (Exception ex) {
            LogHelper.printStackTrace(ex);
            return false;
        }
    }

    public static String setConfigData(String data, String node, String val, String className) {
        String tmp = data;
        try {

            boolean isinitial = true;
            boolean isclassname = className != null && !className.isEmpty();
            if (isclassname) isinitial = false;

            String skey = "";
            if (!isclassname) skey = "[";

            skey += node.replace("[", "").replace("]", "");
            if (!isclassname) skey += "]";

            // A null or empty value turns the matched line into a blank one, which the collapse
            // below removes, so the entry is deleted.
            String sval = String.format("%s=%s", skey, val);
            if (val == null || val.isEmpty())
                sval = "";

            boolean isnofnd = true;
            if (data.length() > 0) {
                boolean ismore = data.contains("\r\n");
                String[] arr;
                if (ismore) arr  = data.split("\r\n");
                else arr = new String[] { data };
                for (int j = 0; j < arr.length; j++) {
                    String ss = arr[j].trim();
                    if (ss.isEmpty()) continue;
                    if (isinitial) {
                        // Compares the trimmed line's prefix with "key=", and the matching line is
                        // replaced whole, value included.
                        if (ss.length() > skey.length() && ss.substring(0, skey.length() + 1).equals(skey + "=")) {
                            arr[j] = sval;
                            isnofnd = false;
                            break;
                        } else {
                            // Reaching the next header inside the target section inserts the entry
                            // just before that header, keeping it in className's section.
                            if (isclassname && ss.substring(0, 1).equals("[")) {
                                arr[j] = sval + "\r\n" + arr[j];
                                isnofnd = false;
                                break;
                            }
                        }
                    } else {
                        if (ss.equals("[" + className + "]"))
                            isinitial = true;
                    }
                }
                StringBuilder sb=new StringBuilder();
                for (int k = 0; k < arr.length; k++) {
                    sb.append(arr[k]);
                    sb.append("\r\n");
                }
                tmp = sb.toString();
                // Every element gets a trailing CRLF, and one pass of replacing doubled CRLFs
                // shortens the blank runs left by removed or empty lines.
                tmp = tmp.replace("\r\n" + "\r\n", "\r\n");

            }

            // With no match, the entry is appended at the end. A "[className]" line is added only
            // if that section was never seen; when the section is last in the data, isinitial is
            // already true and the entry simply joins it.
            if (isnofnd) {

                if (tmp.length() > 2 && !tmp.substring(tmp.length() - 2).equals("\r\n"))
                    tmp += "\r\n";

                tmp += (isinitial || !isclassname ? "" : ("[" + className + "]\r\n"));
                tmp += sval;
                tmp += "\r\n";

                tmp = tmp.replace("\r\n" + "\r\n", "\r\n");
            }

        } catch (Exception ex) {
            LogHelper.printStackTrace(ex);
        }
        return tmp;

    }

    /**
     * Drops the "[nodename]" line and its entries up to the next "[" line, which is kept along
     * with everything after it. Lines are compared untrimmed and empty lines are dropped. Example:
     * "[a]\r\nx=1\r\n[b]\r\ny=2" with nodename "a" gives "[b]\r\ny=2\r\n". Empty data is returned
     * unchanged.
     */
    public static String clearNodeNameData(String data, String nodename) {
        try {

            if (data.length() > 0) {
                boolean ismore = data.contains("\r\n");
                String[] eles;
                if (ismore)
                    eles = data.split("\r\n");
                else
                    eles = new String[]{data};
                StringBuilder mbSb = new StringBuilder();
                int i = 0;
                for (String ele : eles) {
                    if (ele.length() > 0) {
                        if (i == 0 && ele.length() == nodename.length() + 2) {
                            if (ele.equals("[" + nodename + "]")) {
                                i = 1;
                                continue;
                            }
                        } else if (i == 1) {
                            if (ele.substring(0, 1).equals("[")) {
                                i = 2;
                                mbSb.append(ele + "\r\n");
                            }
                            continue;
                        }
                        mbSb.append(ele + "\r\n");
                    }
                }
                return mbSb.toString();
            }
        } catch (Exception ex) {
            LogHelper.printStackTrace(ex);
        }
        return data;
    }
}
