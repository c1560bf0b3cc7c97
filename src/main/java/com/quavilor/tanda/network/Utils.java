/*
 * Holds the helpers the network code shares: AES/CBC encryption, hex encoding and decoding,
 * zero-padded length fields, time formatting, and checks and formatting for IP addresses and phone
 * numbers. sendToServer builds a command from a header, the current HHmmss time, six zeros and the
 * data, then runs a TestSocket and waits for its hex reply. parseJson turns that reply into text
 * by dropping a fixed 51-byte prefix. connectServer takes a separate path through DDNSConnect and
 * puts the byte '1' before the encrypted message. Apart from the optional Context, instances keep
 * no state between calls.
 */
package com.quavilor.tanda.network;

import android.content.Context;
import android.util.Log;

import com.quavilor.tanda.MyApplication;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Utils {
    final String TAG = "#####";
    /**
     * PKCS5 padding rounds the ciphertext up to the next multiple of 16 bytes, e.g. 20 plaintext
     * bytes give 32, and always adds at least one byte.
     */
    final String cipher_type = "AES/CBC/PKCS5Padding";
    final String key = "YOUR_AES_KEY_16B";
    /**
     * 32 characters, the same width as the session field TestSocket reads from replies.
     */
    final String DEFAULT_SESSION = "00000000000000000000000000000000";

    final String ipRegex = "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";
    /**
     * Requires a leading "01", an optional character from the class, optional 3-4 digits and a
     * final 4 digits. For example, "01012345678" splits as 01, 0, 1234, 5678.
     */
    final String phoneRegex = "^01([0|1|6|7|8|9]?)?([0-9]{3,4})?([0-9]{4})$";

    public MyApplication myApp;

    private Context context;

    public Utils() {
    }

    public Utils(Context context) {
        this.context = context;
    }

    public String connectServer(String msg) {

        String output = "";
        DDNSConnect ddns = new DDNSConnect();
        // A fixed ten-character suffix is appended before encryption, and the '1' byte below goes
        // in front of the ciphertext, not inside it.
        byte[] cmd = encrypt((msg+"095       ").getBytes());

        byte[] send = new byte[1+cmd.length];
        send[0] = '1';

        System.arraycopy(cmd, 0, send, 1, cmd.length);

        try{
            // Blocks the calling thread until DDNSConnect finishes; any exception, including
            // interruption, makes the result "".
            output = ddns.execute(new byte[][]{send}).get();
        } catch (Exception e){
            e.printStackTrace();
            output = "";
        }
        Log.d(TAG, "connectServer: output : " + output);
        return output;
    }

    public byte[] stringEncrypt(String msg){
        byte[] cmd = msg.getBytes();
        cmd = encrypt(cmd);

        return cmd;
    }

    public String finLength_o(JSONObject json) {

        // Uses the same padding as calc_Length, applied to the JSON text length plus 13. For
        // example, 120 characters gives 133, and log10 2.12 → 3 digits → "00133".
        int temp_length = (int) (Math.log10(json.toString().length() + 13) + 1);
        String zero = new String(new char[5 - temp_length]).replace("\0", "0" );

        return zero + (json.toString().length()+13);
    }

    public String calc_Length(int len) {
        // The digit count is floor(log10(len))+1, e.g. 48 → 2 digits → "00048". A len of 0 or one
        // above 99999 makes the char array size negative, so it throws.
        int temp_length = (int) (Math.log10(len) + 1);
        String zero = new String(new char[5 - temp_length]).replace("\0", "0" );

        return zero + len;
    }

    public String nowDate(){
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        // 24-hour time in the default time zone, always six characters; sendToServer puts it right
        // after the header.
        SimpleDateFormat mFormat = new SimpleDateFormat("HHmmss");
        String getTime = mFormat.format(mReDate);

        return getTime;
    }

    public String nowDate(String dateFormat){
        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        SimpleDateFormat mFormat = new SimpleDateFormat(dateFormat);
        String getTime = mFormat.format(mReDate);

        return getTime;
    }

    public String parseDate(String date, String beforeFormat, String afterFormat){
        String output = "";
        try {
            // "-" passes through unchanged. Text that beforeFormat cannot parse is logged and
            // gives "", and a null date throws NullPointerException.
            if (date.equals("-")) {
                output = "-";
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(beforeFormat);
                Date mDate = simpleDateFormat.parse(date);
                SimpleDateFormat mFormat = new SimpleDateFormat(afterFormat);
                output = mFormat.format(mDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }

    public byte[] decodeHex(char[] data) throws Exception {

        int len = data.length;

        // Each output byte needs two hex digits, so odd lengths are rejected.
        if ((len & 0x01) != 0) {
            throw new Exception("Odd number of characters.");
        }

        byte[] out = new byte[len >> 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; j < len; i++) {
            // The high nibble comes first: "a5" → 10<<4 | 5 = 165, stored as the byte -91.
            int f = toDigit(data[j], j) << 4;
            j++;
            f = f | toDigit(data[j], j);
            j++;
            out[i] = (byte) (f & 0xFF);
        }

        return out;
    }

    public int toDigit(char ch, int index) throws Exception {
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new Exception("Illegal hexadecimal character " + ch
                    + " at index " + index);
        }
        return digit;
    }


    public static String toHexString(byte[] array) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            // Adding 256 forces three hex digits, so substring(1) keeps two digits with a leading
            // zero: 0x0f → 271 → "10f" → "0f".
            String hex = Integer.toHexString(256 + (0xFF & array[i]));
            hexString.append(hex.substring(1));
        }
        return hexString.toString();
    }

    public byte[] encrypt(byte[] original) {
        return process(Cipher.ENCRYPT_MODE, original);
    }

    public byte[] decrypt(byte[] ciphertext) {
        return process(Cipher.DECRYPT_MODE, ciphertext);
    }

    /**
     * Builds a new Cipher for every call, keyed from the UTF-8 key string. Any cipher failure is
     * rethrown as RuntimeException, for example decrypting data whose length is not a multiple of
     * 16 or whose padding is bad.
     */
    private byte[] process(int opmode, byte[] b1) {
        SecretKeySpec secretKeySpec = null;
        IvParameterSpec ivParamSpec = null;
        try {
            secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // the key bytes double as the IV
        try {
            ivParamSpec = new IvParameterSpec(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "process: IV : " + ivParamSpec);

        Cipher cipher;
        byte[] encoded;

        try {
            cipher = Cipher.getInstance(this.cipher_type);
            cipher.init(opmode, secretKeySpec, ivParamSpec);
            encoded = cipher.doFinal(b1);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            throw new RuntimeException(e);
        }

        return encoded;
    }

    public String hexToString(String s) {
        // Every two characters become one byte. With an odd length, the last substring runs past
        // the end and the call throws RuntimeException.
        byte[] bytes = new byte[s.length() / 2];

        for (int i = 0, k = 0; i < s.length(); k++, i = i + 2) {
            try {
                bytes[k] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
            } catch (Exception e) {
                System.err.println(e.getMessage());
                throw new RuntimeException(e);
            }
        }

        return new String(bytes);
    }

    public byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }

        // With an odd length, the trailing character is ignored because the array holds length/2
        // bytes. Any non-hex pair makes the whole result null.
        byte[] ba = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < ba.length; i++) {
                ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ba = null;
        }

        return ba;
    }

    public String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Prefixing "0" and keeping the last two characters pads small values: 7 → "07", while
            // 0xab → "0ab" → "ab". Null or empty input returns null, not "".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    public String sendToServer(String header, String data, String ip) {
        String output = null;

        try {
            // The whole string is what TestSocket encrypts, sent with DEFAULT_SESSION.
            // TestSocket's own results ("timeout", "network_error", "") pass straight through,
            // while an exception here, including interruption during get(), returns null.
            String msg = header + nowDate() + "000000" + data;
            String[] text = new String[2];
            text[0] = msg;
            text[1] = DEFAULT_SESSION;
            TestSocket testSocket = new TestSocket(ip);
            output = testSocket.execute(text).get();
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        }
        return output;
    }

    public String sendToServer(String header, String data, String session, String ip) {
        String output = null;

        try {
            // Same framing as above, but the caller supplies the session placed in the packet
            // head.
            String msg = header + nowDate() + "000000" + data;
            String[] text = new String[2];
            text[0] = msg;
            text[1] = session;
            TestSocket testSocket = new TestSocket(ip);
            output = testSocket.execute(text).get();
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        }
        return output;
    }

    public String parseJson(String s_string){
        String parseRes = "";

        try{
            byte[] s = hexToByteArray(s_string);
            // 51 bytes is the 38-byte reply header plus the first 13 decrypted body bytes; the
            // rest is decoded as text. Null, short or non-hex input throws inside the try and
            // gives "".
            byte[] temp = new byte[s.length-51];
            System.arraycopy(s, 51, temp, 0, temp.length);
            parseRes = new String(temp);
        } catch(Exception e){
            e.printStackTrace();
        }

        return parseRes;
    }

    public String makePhoneNumber(String phnNum) {
        // Accepts exactly 10 or 11 digits, split 3-3/4-4, e.g. "01012345678" → "010-1234-5678";
        // anything else returns null.
        String regEx = "(\\d{3})(\\d{3,4})(\\d{4})";
        if(!Pattern.matches(regEx, phnNum)) return null;
        return phnNum.replaceAll(regEx, "$1-$2-$3");
    }

    public boolean vaildIp(String ipAddr) {
        return ipAddr.matches(ipRegex);
    }

    public boolean vaildPhone(String phoneNum) {
        // Eleven-digit runs of the same digit, 0 to 5, are rejected before the pattern check.
        String[] blackList = new String[] {"00000000000", "11111111111", "22222222222",
                "33333333333", "44444444444", "55555555555"};

        for (String s : blackList) {
            if (phoneNum.equals(s)) {
                return false;
            }
        }

        return phoneNum.matches(phoneRegex);
    }

    public String substrb(String title, int idx, int cnt, int byteCnt){

        if(title == null){return "";}

        String result = "";

        // Strings whose default-charset byte length is at most cnt-1 come back whole. Otherwise,
        // characters above 127 count as byteCnt and others as 1 until the count reaches cnt-2.
        // With cnt 10, "abcdefghijkl" stops at el 8, and idx 0 gives "abcdefgh".
        if(title.getBytes().length > cnt-1){
            int el = 0;
            int z = 0;
            while( z < cnt-2 ){
                char ch = title.charAt(el);

                // non-ASCII characters count as byteCnt bytes
                if(ch > 127){ z+=byteCnt-1; }
                z++; el++;
            }
            result =  title.substring(idx,el);
        } else { result =  title; }

        return result;
    }
}
