/*
 * Sends one encrypted command to a server over TCP on a background thread. It returns the
 * decrypted reply as a hex string, or "timeout", "network_error" or an empty string on failure.
 * Utils.sendToServer builds the command text and session, creates one task per request and blocks
 * on execute(...).get() for the result. The task encrypts msg[0], frames it with a start mark, the
 * session from msg[1] and a five-digit length, and writes it. It then reads until the server
 * closes the stream, decrypts the reply body and joins it back to the reply header.
 */
package com.quavilor.tanda.network;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TestSocket extends AsyncTask<String, String, String>{

    Utils util = new Utils();
    final String TAG = "#####";
    /**
     * One socket per task, which matches AsyncTask's rule that an instance runs only once.
     */
    final Socket client = new Socket();
    /**
     * Kept as a field so the framed request outlives doInBackground; it is rebuilt on every call.
     */
    byte[] packet;
    SharedPreferences pref;
    private String ip = "";

    public TestSocket(){}
    public TestSocket(String ip){
        this.ip = ip;
    }

    @Override
    protected String doInBackground(String... msg) {

        String output = "";

        byte[] cmd = util.stringEncrypt(msg[0]);

        // Ciphertext length as five zero-padded digits, e.g. 48 bytes gives "00048".
        String lengthByte = util.calc_Length(cmd.length);

        // packet layout: "S" + session + length, encrypted command, "E"
        byte[] head = ("S" + msg[1] + lengthByte).getBytes();
        byte[] tail = ("E").getBytes();

        // The extra single byte is where the "E" tail goes, after the ciphertext.
        packet = new byte[head.length + cmd.length + 1];

        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(cmd, 0, packet, head.length, cmd.length);
        System.arraycopy(tail, 0, packet, packet.length-1, 1);

        Log.d(TAG, "doInBackground: 암호화 포함된 전체 바이트 길이 : " + packet.length);
        Log.d(TAG, "doInBackground: packet : " + util.byteArrayToHex(packet));

        try {
            final InetSocketAddress endpoint = new InetSocketAddress(ip, 22334);

            Log.d(TAG, "doInBackground: WHAT IS SERVER IP : " + ip);
            if (ip.equals("") || ip == null) {
                Log.d(TAG, "doInBackground:  긴급 탈출ㄹ!!!!! :");
            }

            // The connect and each read wait at most 2000 ms; a read that times out throws
            // SocketTimeoutException, which turns into the "timeout" result.
            client.setSoTimeout(2000);
            client.connect(endpoint, 2000);

            try (
                final OutputStream rawBos = client.getOutputStream();
                final InputStream bis = client.getInputStream();
                final BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));

            ) {

                rawBos.write(packet, 0, packet.length);
                rawBos.flush();

                byte[] result = new byte[0];
                byte[] inBuf = new byte[1024];
                int readsize = 0;

                Log.d(TAG, "doInBackground: TEST : " + bis.available());

                // Reading stops only at end of stream, so the server must close its side after
                // replying. Each chunk is appended by copying everything read so far into a new,
                // larger array.
                while ((readsize = bis.read(inBuf, 0, inBuf.length)) > -1){
                    // readsize : 읽은 만큼의 사이즈
                    byte[] temp = new byte[result.length + readsize];
                    System.arraycopy(result, 0, temp, 0 ,result.length);
                    System.arraycopy(inBuf, 0, temp, result.length, readsize);
                    result = temp;
                }

                // The reply header is one mark byte, a 32-byte session and five ASCII digits
                // giving the payload length, so the payload starts at offset 38.
                byte[] mark = new byte[1];
                byte[] session = new byte[32];
                byte[] size = new byte[5];
                System.arraycopy(result, 0, mark, 0, mark.length);
                System.arraycopy(result, mark.length, session, 0, session.length);
                System.arraycopy(result, mark.length + session.length, size, 0, size.length);

                Log.d(TAG, "doInBackground: Data : " + new String(result).length());
                Log.d(TAG, "doInBackground: size : " + new String(size));
                // size holds the length of the encrypted payload as decimal text
                byte[] payload = new byte[Integer.parseInt(new String(size))];

                // If size claims more bytes than were received, arraycopy throws. The Throwable
                // handler catches it and output stays empty.
                System.arraycopy(result, mark.length + session.length + size.length, payload, 0, payload.length);

                Log.d(TAG, "%%%%%%%%%%%%%%%%%%%%%%% : + " +payload);

                byte[] decrypted = util.decrypt(payload);
                Log.d(TAG, "doInBackground: decrypted : " + util.byteArrayToHex(decrypted));
                // The header is kept as received, so size still holds the ciphertext length while
                // the body is now plaintext. For example, "00048" can head 40 decrypted bytes.
                byte[] copy = new byte[mark.length + session.length + size.length + decrypted.length];
                System.arraycopy(mark, 0, copy, 0, mark.length);
                System.arraycopy(session, 0, copy, mark.length, session.length);
                System.arraycopy(size, 0, copy, mark.length + session.length, size.length);
                System.arraycopy(decrypted, 0, copy, mark.length + session.length + size.length, decrypted.length);
                output = util.byteArrayToHex(copy);

                Log.d(TAG, "doInBackground: output : " + output);

                client.close();
            }

        } catch (SocketTimeoutException e) {
            Log.d(TAG, "doInBackground: ################ 테스트구간");
            e.printStackTrace();
            // 서버로의 접근 문제가 아닌 타임아웃으로 정의
            return "timeout";

        } catch (ConnectException e) {
            Log.d(TAG, "doInBackground: ########### 네트워크 문제");
            e.printStackTrace();
            return "network_error";

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Crashlytics.log(Log.DEBUG, TAG, "IP : " + ip + " TestSocket 에러.");
            Crashlytics.logException(throwable);
        }

        return output;
    }

    @Override
    protected void onPostExecute(String s) {
        Log.d(TAG, "onPostExecute: #########################################");
        super.onPostExecute(s);
    }
}
