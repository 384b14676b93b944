/*
 * Reads NMEA sentences from a Bluetooth serial GPS on its own thread and passes each parsed fix to
 * an update handler, while a second thread runs a watchdog built around this same reader. The
 * constructor starts both threads, so the object is live as soon as it is created. The reader loop
 * opens the connection lazily and reads one sentence per pass. On any failure it drops the
 * connection and retries after a pause. stop() sets the shared volatile stop flag, interrupts both
 * threads, closes the stream to unblock a pending read, and then waits for both threads to end.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothGpsReader implements Runnable {
    private UpdateHandler listener;
    private Thread
        readerThread,
        watchdogThread;
    /**
     * Volatile because stop() and the reader loop both write it, and both threads read it without
     * locking.
     */
    private volatile boolean stopped = false;
    private volatile int interval;
    private volatile int timeout;
    private volatile int maxAge;
    private StreamConnection connection;
    private InputStream input;
    private String address;
    /**
     * Holds one sentence from '$' up to its line ending; 200 characters is the most readSentence
     * accepts.
     */
    private char[] buffer = new char[200];
    private NmeaParser parser = new NmeaParser();
    /**
     * The watchdog is handed this reader, and the static accessors at the end of the class give
     * code outside the class read access to the reader's state.
     */
    private final Runnable watchdog = new WatchdogThread(this);

    public BluetoothGpsReader(UpdateHandler listener, int interval, int timeout, int maxAge, String address) {
        this.listener = listener;
        this.address = address;
        this.interval = interval;
        this.timeout = timeout;
        this.maxAge = maxAge;
        this.stopped = false;
        readerThread = new Thread(this);
        readerThread.start();
        watchdogThread = new Thread(watchdog);
        watchdogThread.start();
    }

    public void stop() {
        DebugLog.log("BT reader stop() stop=" + stopped);

        // Synchronized so that only the first caller stops the threads.
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;

            // Wake thread if connection create delay is in progress
            readerThread.interrupt();
            watchdogThread.interrupt();
            // Interrupting does not end a blocked read: closing the stream does
            closeConnection();
        }

        // Wait (outside lock) for threads to finish
        DebugLog.log("BT reader stop() waiting for threads to end");
        try {
            // Joining happens after the lock is released because the reader thread's final
            // closeConnection() needs the same monitor, so joining while holding it would never
            // return.
            readerThread.join();
        } catch (InterruptedException ie) {}
        try {
            watchdogThread.join();
        } catch (InterruptedException ie) {}
        DebugLog.log("BT reader stop() has ended");
    }

    public void run() {
        DebugLog.log("listener starting");
        
        try { Thread.sleep(200); } catch (InterruptedException ex1) {}

        while (!stopped) {
            try {
                boolean hasStreamAndConnection = false;
                // Both must be non-null. closeConnection() clears both together, which forces a
                // reconnect on the next pass.
                if ((this.connection != null) && (input != null)) {
                    hasStreamAndConnection = true;
                }
                if (!hasStreamAndConnection) {
                    DebugLog.log("Connecting to Bluetooth device at " + address);
                    this.connection = (StreamConnection) Connector.open(address, Connector.READ);
                    input = connection.openInputStream();
                    try { Thread.sleep(200); } catch (InterruptedException ex1) {}
                }
                if (readSentence()) {
                    // Event code 1 is posted with the fix from the sentence just parsed.
                    this.listener.postEventAndSample(1, parser.getFix());
                }
                Thread.yield();
            } catch (SecurityException se) {
                DebugLog.log("User denied BT acces, stop! " + se.getMessage());
                // A refused permission ends the loop for good instead of retrying every few
                // seconds.
                stopped = true;
            } catch (Exception ex) {
                DebugLog.log("GPS Reader: " + ex.getMessage());
                closeConnection();
                // Any other failure, including end of stream, waits five seconds before the next
                // pass opens a fresh connection.
                try { Thread.sleep(5000); } catch (InterruptedException ex1) {}
            }
        }
        closeConnection();
        // Event code 3 is posted once after the loop ends, with the last fix the parser holds.
        this.listener.postEventAndSample(3, parser.getFix());
        DebugLog.log("listener ending");
    }

    /**
     * Synchronized so that stop() on the caller's thread and the reader thread cannot close and
     * null the same stream at once.
     */
    private synchronized void closeConnection() {
        // Ignore errors, just free the resources
        try {
        	if (input != null)
        		input.close();
        } catch (IOException ioe) {
        }
        try {
        	if (connection != null)
        		connection.close();
        } catch (IOException ioe) {
        }
        input = null;
        connection = null;
    }

    private boolean readSentence() throws IOException {
        int length = 0;
        while (!stopped) {
            int ch = input.read();
            if (ch < 0) {
                throw new IOException("Bluetooth device closed connection");
            }
            // Bytes before a '$' are dropped, so each call resyncs to the next sentence start.
            // With a CR LF ending, the LF arrives at length 0 and is skipped.
            if ((length != 0) || (ch == '$')) {
                // On overflow the call returns false, and the next call waits for a fresh '$',
                // which discards the rest of the long line.
                if (length >= this.buffer.length) {
                    // Input data is too long, can't be valid NMEA sentence
                    break;
                }
                buffer[length++] = (char) ch;
                // The ending character is stored and counted, so "$AB" followed by CR gives length
                // 4 and is dropped. More than five characters are needed before the parser is
                // tried, and a sentence the parser rejects also returns false.
                if (ch == '\r' || ch =='\n') {
                    // End of NMEA sentence found
                    if (length > 5) {
                        // Got NMEA sentence, parse it
                        String sentence = new String(buffer, 0, length);
                        if (parser.parseSentence(sentence) != null) {
                            return true;
                        }
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * These static accessors give other classes that hold a reader read access to its fields
     * without widening the fields' own access.
     */
    static boolean isStopped(BluetoothGpsReader reader) {
        return reader.stopped;
    }

    static NmeaParser getParser(BluetoothGpsReader reader) {
        return reader.parser;
    }

    static int getTimeout(BluetoothGpsReader reader) {
        return reader.timeout;
    }

    static int getMaxAge(BluetoothGpsReader reader) {
        return reader.maxAge;
    }

    static UpdateHandler getListener(BluetoothGpsReader reader) {
        return reader.listener;
    }
}
