/*
 * Listens on port 59153 and starts one MultiThread per accepted client, so several clients are
 * read at once. Each worker reads strings written with DataOutputStream.writeUTF, logs them, and
 * closes its socket when reading fails or the stream ends. run() should be run on its own thread,
 * because the accept loop returns only if accept() throws.
 */
package soltetec.viavi.com.eagleeye.legacy.Connect.socket;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;

public class TCPServerSample  implements Runnable{
    private String TAG = this.getClass().getSimpleName().trim();
    private ServerSocket sServer = null;
    private boolean mConnected = false;

    @Override
    public void run() {

        try {
            // If the port cannot be bound, the error is logged and run() returns without serving
            // anyone.
            sServer = new ServerSocket(59153);
        } catch (IOException e) {
            Log.e(TAG, "server socket error = " + e.getMessage());
            Log.d(TAG,"exception!! ");
            return;
        }

        Socket socket = null;

        try {
            Log.d(TAG,"waiting for client...");
            while(true) {
                Log.d(TAG,"waiting in");
                socket = sServer.accept();
                Log.d(TAG,"connection accepted,,,");
                InetAddress inetAddress = socket.getInetAddress();
                Log.d(TAG, "ip = " + inetAddress.getAddress() + "connected");

                // Each client gets its own thread, so a slow client does not hold up accept() for
                // the next one.
                MultiThread multiThread = new MultiThread(socket);
                multiThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
    public TCPServerSample() {
        super();
        clients = new HashMap();
        Collections.synchronizedMap(clients);

    }

    synchronized public boolean isConnected() {
        return mConnected;
    }

    synchronized public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public void closeSocket() {
        mConnected = false;
    }


    HashMap<String, DataOutputStream> clients;


    class MultiThread extends Thread {
        Socket socket = null;
        String msg = null;
        DataInputStream input = null;
        DataOutputStream output = null;

        public MultiThread(Socket socket) {
            this.socket = socket;
            try {
                input = new DataInputStream(this.socket.getInputStream());
                output = new DataOutputStream(this.socket.getOutputStream());
            } catch (IOException e) {

            }
        }



        @Override
        public void run() {
            try {
                // readUTF() expects a two-byte length followed by that many modified UTF-8 bytes;
                // the first string is read here without being logged.
                msg = input.readUTF();
                // The loop ends through an exception, such as an EOFException when the client
                // closes; the catch absorbs it and the finally closes the socket.
                while(true) {
                    if(input!=null) {
                        msg = input.readUTF();
                        Log.d(TAG, "read msg = " + msg);
                    }
                    else break;
                }
            } catch (IOException e) {

            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
