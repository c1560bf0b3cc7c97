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
    final Socket client = new Socket();
    byte[] trans2;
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

        String lengthByte = util.calc_Length(cmd.length);

        // packet layout: "S" + session + length, encrypted command, "E"
        byte[] trans1 = ("S" + msg[1] + lengthByte).getBytes();
        byte[] trans3 = ("E").getBytes();

        trans2 = new byte[trans1.length + cmd.length + 1];

        System.arraycopy(trans1, 0, trans2, 0, trans1.length);
        System.arraycopy(cmd, 0, trans2, trans1.length, cmd.length);
        System.arraycopy(trans3, 0, trans2, trans2.length-1, 1);

        Log.d(TAG, "doInBackground: 암호화 포함된 전체 바이트 길이 : " + trans2.length);
        Log.d(TAG, "doInBackground: trans2 : " + util.byteArrayToHex(trans2));

        try {
            final InetSocketAddress endpoint = new InetSocketAddress(ip, 22334);

            Log.d(TAG, "doInBackground: WHAT IS SERVER IP : " + ip);
            if (ip.equals("") || ip == null) {
                Log.d(TAG, "doInBackground:  긴급 탈출ㄹ!!!!! :");
            }

            client.setSoTimeout(2000);
            client.connect(endpoint, 2000);

            try (
                final OutputStream rawBos = client.getOutputStream();
                final InputStream bis = client.getInputStream();
                final BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));

            ) {

                rawBos.write(trans2, 0, trans2.length);
                rawBos.flush();

                byte[] result = new byte[0];
                byte[] inBuf = new byte[1024];
                int readsize = 0;

                Log.d(TAG, "doInBackground: TEST : " + bis.available());

                while ((readsize = bis.read(inBuf, 0, inBuf.length)) > -1){
                    // readsize : 읽은 만큼의 사이즈
                    byte[] temp = new byte[result.length + readsize];
                    System.arraycopy(result, 0, temp, 0 ,result.length);
                    System.arraycopy(inBuf, 0, temp, result.length, readsize);
                    result = temp;
                }

                byte[] db1 = new byte[1];
                byte[] db2 = new byte[32];
                byte[] db3 = new byte[5];
                System.arraycopy(result, 0, db1, 0, db1.length);
                System.arraycopy(result, db1.length, db2, 0, db2.length);
                System.arraycopy(result, db1.length + db2.length, db3, 0, db3.length);

                Log.d(TAG, "doInBackground: Data : " + new String(result).length());
                Log.d(TAG, "doInBackground: db3 : " + new String(db3));
                // db3 holds the length of the encrypted payload as decimal text
                byte[] db4 = new byte[Integer.parseInt(new String(db3))];

                System.arraycopy(result, db1.length + db2.length + db3.length, db4, 0, db4.length);

                Log.d(TAG, "%%%%%%%%%%%%%%%%%%%%%%% : + " +db4);

                byte[] decryptdb = util.decrypt(db4);
                Log.d(TAG, "doInBackground: db4_1 : " + util.byteArrayToHex(decryptdb));
                byte[] copy = new byte[db1.length + db2.length + db3.length + decryptdb.length];
                System.arraycopy(db1, 0, copy, 0, db1.length);
                System.arraycopy(db2, 0, copy, db1.length, db2.length);
                System.arraycopy(db3, 0, copy, db1.length + db2.length, db3.length);
                System.arraycopy(decryptdb, 0, copy, db1.length + db2.length + db3.length, decryptdb.length);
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
