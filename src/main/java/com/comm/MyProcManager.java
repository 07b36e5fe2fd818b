/*
 * Inspects running processes through /proc, where each numeric directory is a pid, its cmdline
 * file gives the process name and its statm file gives memory sizes in pages. getRunningProcesss
 * walks /proc and resolves each pid to a package name through getPackageName, which is getPidName
 * with any ':' suffix cut off. It caches those names in the static pidInfos map and then filters
 * the list. The size queries read statm afresh on every call, and getPackageInfo hands the
 * resolved name to the PackageManager.
 */
package com.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.system.Os;
import android.system.OsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProcManager {
    /**
     * Created lazily on the first scan and shared by all calls; names are stored before
     * lower-casing, empty ones included, and entries are never removed.
     */
    private static HashMap<Integer,String> pidInfos;
    public MyProcManager(Context context){

    }
    /**
     * One process entry; getRunningProcesss fills in only pid and packname.
     */
    public static class TaskBean{
        public int pid;
        public String userid;
        public String packname;
        public long memSize;
    }

    /**
     * 获取正在运行的进程列表，可按包名关键字过滤
     *
     * @param context
     */
    public static List<TaskBean> getRunningProcesss(Context context,List<String> filter) {

        List<TaskBean> tasks = new ArrayList<>();
        // android中的每一个进程，都会在/proc中有一个以其pid命名的文件夹
        File filePath = new File("/proc");

        File[] files = filePath.listFiles(); // 读取

        if(null == pidInfos){
            pidInfos = new HashMap<>();
        }
        for (File file : files) {

            // 判断是否为文件夹
            if (file.isDirectory()) {

                try {
                    // Non-numeric entries such as "self" throw NumberFormatException, which is
                    // caught below, so only pid directories become tasks.
                    int pid = Integer.parseInt(file.getName());// 获得运行在Android系统中的所有进程ID
                    TaskBean task = new TaskBean();
                    task.pid = pid;

                    if(pidInfos.containsKey(pid))
                        task.packname = pidInfos.get(pid);
                    else {
                        task.packname = MyProcManager.getPackageName(pid);
                        pidInfos.put(pid, task.packname);
                    }
                    // Processes whose cmdline yields no name, such as kernel threads or ones whose
                    // file cannot be read, are skipped.
                    if(null == task.packname|| task.packname.isEmpty())
                        continue;
                    // Lower-cased with a fixed locale so matching does not depend on the device
                    // locale.
                    task.packname = task.packname.toLowerCase(Locale.ENGLISH);

                    // With a filter, a task is kept if its name contains any keyword as a
                    // substring; keywords are compared as given, so only lower-case keywords can
                    // match.
                    if(null != filter){
                        for(String f :filter){
                            if(task.packname.indexOf(f)>-1){
                                tasks.add(task);
                                break;
                            }
                        }
                        // Skips the default prefix exclusions below, so a filtered result can
                        // include system packages.
                        continue;
                    }
                    //过滤掉
                    if(task.packname.indexOf("com.android.")==0) continue;
                    if(task.packname.indexOf("com.hisilicon.")==0) continue;
                    tasks.add(task);
                } catch (Exception e) {
                }
            }
        }

        return tasks;
    }

    /**
     * 根据传递的pid 获取进程名
     * @param pid
     * @return
     */
    public static String getPidName(int pid) {

        // Stays empty when cmdline cannot be read.
        String procName ="";

        try {
            // Keeps the leading dotted name (letters, digits, underscores) with one separator, e.g.
            // "com.foo.bar_2:remote" matches up to ":remote"'s separator plus "remote".
            Pattern pattern = Pattern.compile("^[a-zA-Z]{1}[a-zA-Z0-9_.]*[.|:][a-zA-Z0-9_]*");
            // 动态加载具体的pid
            File procInfoFile = new File(String.format(Locale.ENGLISH,"/proc/%d/cmdline",pid).trim());
            // cmdline holds NUL-separated arguments, and readFileByByte returns at most its first
            // 1024 bytes.
            procName = readFileByByte(procInfoFile);
            Matcher matcher = pattern.matcher(procName);
            // Without a match the raw cmdline is kept; e.g. "init\0" has no '.' or ':' and, once
            // the NULs are stripped below, becomes "init".
            if (matcher.find()) {// 取匹配到的进程名
                procName = matcher.group(0);
            }
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
        }
        // Strips the NUL separators, so an unmatched cmdline with several arguments comes back as
        // those arguments run together.
        procName  = procName.replace("\0","");
        return procName;
    }

    /**
     * Returns the raw statm text, or null when it cannot be read, e.g. after the process has
     * exited.
     */
    public static String getStatmContent(int pid) {

        // 动态加载具体的pid
        File procInfoFile = new File(String.format(Locale.ENGLISH,"/proc/%d/statm",pid));
        String state = null;
        try {
            state = readFileByByte(procInfoFile);
        } catch (IOException e) {
            LogHelper.printStackTrace(e);
        }
        return state;
    }

    /**
     * Field 0 of statm is total program size and field 1 resident size, both in pages; the result
     * is in bytes, pages times the page size, e.g. 2000 pages of 4096 bytes give 8192000.
     */
    public static long getSize(int pid) {

        String state = getStatmContent(pid);
        if (state == null) return 0;// the process has ended
        String[] sk = state.split("\\s+");
        long sizes = Long.parseLong(sk[0]);
        return (sizes*Os.sysconf(OsConstants._SC_PAGESIZE))  ;
    }
    public static long getResidentSize(int pid) {

        String state = getStatmContent(pid);
        if (state == null) return 0;// the process has ended
        String[] sk = state.split("\\s+");
        long sizes = Long.parseLong(sk[1]);
        return (sizes*Os.sysconf(OsConstants._SC_PAGESIZE)) ;
    }
    /**
     * 根据pid获取PackageInfo
     * @param context
     * @param pid
     * @param realFLAG
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static PackageInfo getPackageInfo(Context context, int pid, int realFLAG)
            throws PackageManager.NameNotFoundException {
        // A name with a ':' process suffix resolves to its base package; a name the PackageManager
        // does not know throws NameNotFoundException.
        String procName = getPackageName(pid);
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(procName, realFLAG);
    }

    public static String getPackageName(int pid) {
        String procName = getPidName(pid);
        // Keeps the part before the first ':', e.g. "com.foo.bar:remote" becomes "com.foo.bar"; a
        // name without ':' is returned whole, and "" stays "".
        procName = procName.split(":")[0];
        return procName;
    }

    /**
     * Returns only the first line of the file, decoded with the platform default charset.
     */
    private static String readFileBySingleCharStream(File file) throws IOException {

        FileInputStream reader = new FileInputStream(file);

        BufferedReader br = new BufferedReader(new InputStreamReader(reader));

        try {
            return br.readLine();
        } finally {
            br.close();
        }
    }

    /**
     * Reads byte by byte into a fixed 1024-byte buffer, so only the first 1024 bytes are kept;
     * bytes are decoded with the platform default charset.
     */
    private static String readFileByByte(File file) throws IOException {

        InputStream in = new FileInputStream(file);
        byte[] b = new byte[1024];
        int len = 0;
        int temp = 0; // 所有读取的内容都使用temp接收
        try {
            while (len < b.length && (temp = in.read()) != -1) { // 当没有读取完时，继续读取

                b[len] = (byte) temp;

                len++;
            }
        } finally {
            in.close();// 关闭文件流
        }
        return new String(b, 0, len);// 将字节数组内容转换成String
    }
}
