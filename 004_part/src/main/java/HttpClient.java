/*
 * Sends HTTP POST requests through MIDP connections and reads back their replies, keeping each
 * request's connection, output and input stream in static arrays of five slots. postRequest picks
 * a slot, writes the body, waits for the status and opens the input stream. The caller then reads
 * either a two-int result header with readResultCode or the HTTP content length with
 * readContentLength, and then calls readBody to pull the body into a buffer in chunks.
 * contentRemaining, offset, lastResult and the cancelled flag are shared by all slots, and
 * abortRequest sets cancelled so that each step returns -20. Two helpers cut values out of
 * '|'-separated strings.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class HttpClient {

    /**
     * Slot numbers come from slotCounter modulo this size, so slots are reused in a ring of five.
     */
    private static final int MAXIMUM_CONCURRENT_CONNECTIONS = 5;
    public static HttpConnection[] connections = new HttpConnection[MAXIMUM_CONCURRENT_CONNECTIONS];
    public static DataOutputStream[] outputs = new DataOutputStream[MAXIMUM_CONCURRENT_CONNECTIONS];
    public static DataInputStream[] inputs = new DataInputStream[MAXIMUM_CONCURRENT_CONNECTIONS];
    /**
     * Maps a caller's connection id, taken modulo five, to the slot postRequest chose for it;
     * every read and close method looks up its slot here.
     */
    public static int[] slotIds = new int[MAXIMUM_CONCURRENT_CONNECTIONS];
    public static int slotCounter = 0;
    public static boolean cancelled;
    /**
     * contentRemaining counts body bytes still unread, offset is the write position in the
     * caller's buffer, and lastResult is the last length reported.
     */
    public static int contentRemaining = 0, offset = 0, lastResult;

    /**
     * Mode 3 sends writeData as form data, one byte per char; any other mode sends it with
     * writeUTF, which adds a two-byte length prefix. Returns the HTTP status, -20 on cancel, or on
     * an exception the code of the step that failed: -1 opening, -2 opening the output, -3
     * writing, -9 waiting for the status, -4 opening the input.
     */
    public static final int postRequest(final int mode, int connectionId, String url, String query, String writeData, byte[] blob, byte[] bytes) {
        int responseCode = -1;

        // Passing 0 closes the slot of the current slotCounter, which is the previous request's
        // slot, before the counter advances.
        HttpClient.closeSlot(0);
        cancelled = false;
        // The counter is incremented before the modulo, so going from 4 to 5 gives slot 0 and
        // going from 5 to 6 gives slot 1.
        int slotId = ++slotCounter % MAXIMUM_CONCURRENT_CONNECTIONS;
        // Ids that match modulo five, such as 2 and 7, share one entry, and the later request
        // overwrites it.
        slotIds[connectionId % MAXIMUM_CONCURRENT_CONNECTIONS] = slotId;
        if (query == null) {
            query = "";
        }
        try {
            // The '?' is always added, so a null query still produces "url?".
            String URL = new StringBuffer().append(url).append("?").append(query).toString();
            connections[slotId] = (HttpConnection) Connector.open(URL);
            connections[slotId].setRequestMethod(HttpConnection.POST);
            connections[slotId].setRequestProperty("User-Agent", "Flirt/1.0");


            if (mode == 3) {
                connections[slotId].setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else {
                connections[slotId].setRequestProperty("Content-Type", "text/plain");
            }
            if(cancelled) return -20;
            responseCode = -2;
            outputs[slotId] = ((OutputConnection) connections[slotId]).openDataOutputStream();

            responseCode = -3;
            if(cancelled) return -20;
            if (writeData != null) {
                //Form data is written one byte per character.
                if (mode == 3) {
                    for (int j = 0; j < writeData.length(); j++) {
                        outputs[slotId].write(writeData.charAt(j));
                    }
                } //Anything else is sent UTF encoded.
                else {
                    outputs[slotId].writeUTF(writeData);
                }
            }

            if (blob != null && blob.length != 0) {
                outputs[slotId].write(blob, 0, blob.length);
            }
            if(cancelled) return -20;
            
            if (bytes != null && bytes.length != 0) {
                outputs[slotId].write(bytes, 0, bytes.length);
            }
            if(cancelled) return -20;
            
            // Closing the output stream ends the body, and getResponseCode then sends the request
            // and waits for the status.
            outputs[slotId].close();
            outputs[slotId] = null;
            responseCode = -9;
            int status = connections[slotId].getResponseCode();
            if(cancelled) return -20;
            responseCode = -4;
            inputs[slotId] = ((InputConnection) connections[slotId]).openDataInputStream();
            if(cancelled) return -20;
            // The input stream stays in inputs[slotId] so the read methods can find it.
            responseCode = status;

        } catch (Exception e) {
            HttpClient.closeSlot(slotId);
        }
        return responseCode;
    }

    /**
     * A cid of 0 stands for the slot of the latest request. Each close has its own guard, so a
     * failure on one stream still lets the others close.
     */
    private static final void closeSlot(int cid) {
        if (cid == 0) {
            cid = slotCounter % MAXIMUM_CONCURRENT_CONNECTIONS;
        }
        try {
            if (outputs[cid] != null) {
                outputs[cid].close();
            }
        } catch (Exception exException) {
        }
        try {
            if (inputs[cid] != null) {
                inputs[cid].close();
            }
        } catch (Exception exception) {
        }
        try {
            if (connections[cid] != null) {
                connections[cid].close();
            }
        } catch (Exception exception) {
        }

        connections[cid] = null;
        outputs[cid] = null;

        inputs[cid] = null;
    }

    /**
     * A nonzero caller id is mapped to its slot, while 0 is passed through and closes the latest
     * slot.
     */
    public static final void closeRequest(int cid) {
        if (cid != 0) {
            cid = slotIds[cid % MAXIMUM_CONCURRENT_CONNECTIONS];
        }
        
        closeSlot(cid);
    }

    /**
     * Only raises the shared flag, which every request and read step polls and answers with -20.
     * postRequest clears it again.
     */
    public static final void abortRequest(int requestId, boolean streaming ) {
        cancelled=true;
    }
    
    /**
     * Reads an error code and then a length. A nonzero error closes the slot and returns its
     * negation, so error 3 returns -3. A negative length sets the error to -2, which returns 2.
     * For example, ints 0 and 120 return 120 and set contentRemaining to 120. Any read failure
     * closes the slot and returns -1.
     */
    public static int readResultCode(int requestId, int offset_) {
        int cid = slotIds[requestId % MAXIMUM_CONCURRENT_CONNECTIONS];
        
        if(cancelled) return -20;
        int errorCode;
        try {
            if (inputs[cid] != null) {
                offset = offset_;
            }
            errorCode = inputs[cid].readInt();

            lastResult = inputs[cid].readInt();
            if (lastResult < 0) {
                errorCode = -2;
            }
        } catch (Exception e) {
            HttpClient.closeSlot(cid);
            return -1;
        }
        
        if(cancelled) return -20;
        
        if (errorCode != 0) {
            HttpClient.closeSlot(cid);
            return -errorCode;
        } else {
            contentRemaining = lastResult;
            return lastResult;
        }
    }

    /**
     * A length of zero or less returns -1 and leaves the slot open. Note that getLength gives -1
     * when the length is unknown. A positive length is stored in contentRemaining and returned.
     */
    public static int readContentLength(int cinst, int off_) {
        int cid = slotIds[cinst % MAXIMUM_CONCURRENT_CONNECTIONS];
        
        if(cancelled) return -20;
        try {
            if (connections[cid] != null) {
                offset = off_;
            }

            lastResult = (int) ((ContentConnection) connections[cid]).getLength();
            if (lastResult <= 0) {
                //Nothing to read.
                return -1;
            } else {
                contentRemaining = lastResult;
                return lastResult;
            }
        } catch (Exception e) {
            HttpClient.closeSlot(cid);
            return -1;
        }
    }

    /**
     * Reads up to len bytes per call into c at the shared offset, moving offset forward so that
     * successive chunks sit side by side. It returns the total read for the response so far. For
     * example, a body of 100 bytes with len 40 returns 40, then 80, then 100, and the last call
     * closes the slot.
     */
    public static int readBody(int connectionID, byte[] c, int len) {
        int cid = slotIds[connectionID % MAXIMUM_CONCURRENT_CONNECTIONS];
        int total = 0;
        int sz = 0;

        while (contentRemaining > 0) {
            try {
                
                if(cancelled) return -20;
                // Asks for the smaller of what is left of the body and what is left of this call's
                // len.
                sz = inputs[cid].read(c, offset, (contentRemaining<len-total)?contentRemaining : (len-total));

            } catch (Exception e) {
                HttpClient.closeSlot(cid);
                sz = -1;
            }
            // Both end of stream and a failed read return -1.
            if (sz == -1) {
                return -1;
            }
            offset += sz;
            contentRemaining -= sz;
            total += sz;
            if (total >= len) {
                break;
            }

            if (contentRemaining == 0) {
                break;
            }
        }
        if (contentRemaining == 0) {
            HttpClient.closeSlot(cid);
            return lastResult;
        } else {
            return lastResult - contentRemaining;
        }
    }

    /**
     * For example, s "a=1|b=2" with key "b=" returns "2". The key is matched at its first
     * occurrence anywhere in s.
     */
    public static String extractField(String s, String key) {
        //Returns the value following the key, up to the next '|'.
        if (key == null || s == null) {
            return null;
        }

        int pos_i = s.indexOf(key);
        if (pos_i < 0) {
            return null;
        }

        pos_i = pos_i + key.length();

        // The value ends at the first '|' after the key, or at the end of the string.
        int end = s.indexOf('|', pos_i);
        return s.substring(pos_i, end < 0 ? s.length() : end);
    }

    /**
     * For example, s "x|name:5|y" with key ":5" finds the key at index 6. The last '|' before it
     * is at index 1, so the method returns "name".
     */
    public static String extractPrecedingField(String s, String key) {
        //Returns the text between the last '|' before the key and the key.
        if (s == null || key == null) {
            return null;
        }

        int pos_i = s.indexOf(key);
        if (pos_i < 0) {
            return null;
        }

        int p = s.indexOf('|'), op = -1;
        // Walks '|' separators until the key position; op keeps the last one before it, or -1 when
        // there is none.
        while (p >= 0 && p < pos_i) {
            op = p;
            p = s.indexOf('|', p + 1);
        }
        // The pre-increment skips the '|' itself, and an op of -1 becomes 0, which starts the
        // result at the start of s.
        return s.substring(++op, pos_i);
    }
}
