/*
 * Sends one packet to a remote host and turns the reply into a string, off the main thread. The
 * host comes from the "ddns.host" system property, with a built-in fallback, and the port is
 * 30016. The first argument is written as is, and up to 20 reply bytes are read in one call. Bytes
 * 1 to 16 are then decrypted by Utils, and the decrypted bytes go through a hex encode and decode
 * before becoming the result. Any failure yields an empty string.
 */
package com.quavilor.tanda.network;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DDNSConnect extends AsyncTask<byte[], String, String> {
    final String TAG = "##### DDNSConnect";
    Utils util = new Utils();
    @Override
    protected String doInBackground(byte[]... packets) {
        String result = "";
        byte[] tPacket = packets[0];
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(System.getProperty("ddns.host", "203.0.113.10"), 30016));
            // The timeout is set after connecting, so it bounds only the read below, at two
            // seconds.
            socket.setSoTimeout(2000);

            try (OutputStream outputStream = socket.getOutputStream();
                 InputStream inputStream = socket.getInputStream()) {

                outputStream.write(tPacket, 0, tPacket.length);
                byte[] buf = new byte[20];
                byte[] newBuf = new byte[16];
                // One read call may fill fewer than 20 bytes. Any bytes it doesn't fill stay zero
                // before they are copied and decrypted.
                inputStream.read(buf, 0, 20);
                // skip the leading header byte, keep the 16-byte encrypted block
                System.arraycopy(buf, 1, newBuf, 0, newBuf.length);

                System.out.println(util.byteArrayToHex(buf));
                System.out.println(util.byteArrayToHex(newBuf));

                byte[] tempBuf = util.decrypt(newBuf);

                if (tempBuf[0] == '2')
                    System.out.println(tempBuf);
                // Each decrypted byte becomes two hex characters and is then decoded back through
                // Utils into the bytes used for the result string.
                String tempIP = Utils.toHexString(tempBuf);
                byte[] finalBuf = util.decodeHex(tempIP.toCharArray());
                System.out.println(new String(finalBuf));
                result = new String(finalBuf);
                socket.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        super.onPostExecute(aVoid);
    }
}
