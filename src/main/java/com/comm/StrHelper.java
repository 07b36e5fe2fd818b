/*
 * String helpers: two byte-to-hex conversions, a check for signed digit strings, and a TextView
 * helper that widens the gap after each line break. It does so by placing an image span after
 * every newline, and the span's height sets the extra space.
 */
package com.comm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.tornelio.plugin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StrHelper {
    private static String hexString = "0123456789ABCDEF";
    private static final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };// 用来将字节转换成 16 进制表示的字符
    /**
     * Upper-case hex, two digits per byte; negative bytes are first shifted into 0..255, e.g. -1
     * becomes 255 and gives "FF". An empty array gives "".
     */
    public static String bytesToHex(byte[] bs) {
        char[] buf = new char[bs.length * 2];
        int index = 0;
        for (byte b : bs) {
            int a = b;

            if(a < 0){
                a = 256 + a;
            }

            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];

        }
        return new String(buf);
    }
    /**
     * Encodes the UTF-8 bytes of str as upper-case hex, e.g. "A" gives "41" and "é" gives "C3A9";
     * if encoding fails the input is returned unchanged.
     */
    public static String ToHex (String str){
        try {
            byte[] bytes = str.getBytes ("utf-8");//返回字节数组
            StringBuilder sb = new StringBuilder (bytes.length * 2);
            //将字节数组中每个字节拆解成2位16进制整数
            for (int i = 0; i < bytes.length; i++) {
                //分别取高4位和低4位
                sb.append (hexString.charAt ((bytes[i] & 0xf0) >> 4));
                sb.append (hexString.charAt (bytes[i] & 0x0f));
            }
            return sb.toString ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
        return str;
    }
    /**
     * Accepts an optional sign followed only by digits; because the digit run may be empty, "" and
     * a lone "-" also match, while "1.5" does not.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }


    public static void setParagraphSpacing(Context ctext, TextView view, String orgxtt,int PspaceSize,int AspaceSize) {
        if(orgxtt.contains("\n")) {
            // Each newline becomes "\n\r", so every break is followed by a placeholder character
            // that the span replaces.
            String stext = orgxtt.replace("\n", "\n\r");

            // Collects the index of every "\n\r" pair; the first is always found because the text
            // contains a newline.
            int idx = stext.indexOf("\n\r");
            List<Integer> idxlst = new ArrayList<>();
            idxlst.add(idx);

            while (idx != -1) {
                idx = stext.indexOf("\n\r", idx + 2);
                if(idx!=-1)
                    idxlst.add(idx);
            }

            float ALB = view.getLineHeight();//View中单行高度
            int AceNum = AspaceSize;

            SpannableString spannableString = new SpannableString(stext);

            Drawable d = ContextCompat.getDrawable(ctext,R.drawable.paragraph_space);//用该Drawable的高度来撑开段落间距
            float density = ctext.getResources().getDisplayMetrics().density;//屏幕像素密度
            // Span height in pixels; e.g. line height 40, AspaceSize 5, PspaceSize 10 at density 2
            // gives (40 - 10) / 1.2 + 2 * 5 = 25 + 10 = 35.
            int height = (int) ((ALB - AceNum * density) / 1.2 + density * (PspaceSize - AceNum));//应该加上的可设定的行间距,取整
            // One pixel wide so that only the height matters; every span below shares this same
            // drawable and its bounds.
            d.setBounds(0, 0, 1, height);

            for (int m : idxlst) {
                ImageSpan span = new ImageSpan(d);
                // Covers the "\r" at m + 1, so the placeholder character is drawn as the spacer.
                spannableString.setSpan(span, m + 1, m + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//在m位置设置一个span
            }
            view.setText(spannableString);
        }else{
            view.setText(orgxtt);
        }
    }
}
