/*
 * Adapts an InputStream to a Reader by turning each byte into the char with the same value from 0
 * to 255, which is Latin-1 decoding.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class ByteInputStreamReader extends Reader {
    
    protected InputStream _is;
    
    public ByteInputStreamReader(InputStream is){
        _is = is;
    }

    @Override
    public void close() throws IOException {
        _is.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
                
        byte[] bytes = new byte[len];
        int remaining = len;
        // Keeps reading until len bytes arrive or the stream ends, and returns -1 only when
        // nothing was read.
        while(remaining>0) {
            int location = len-remaining;
            int count = this._is.read(bytes,location, remaining);
            if(-1 == count) {
                break;
            }
            remaining-=count;
        }
        
        int res = len-remaining;
        if(len>0 && res == 0)
            return -1;
        
        for(int i=0; i<res; i++) {
            cbuf[off+i] = (char) (bytes[i] & 0xFF);
        }
        
        return res;
    }

}
