/*
 * Wraps a byte stream and rewrites the opening and closing delimiters of bizsite tags as the bytes
 * are read. It uses a small lookahead buffer, filled and compacted by fillbuf, so that read can
 * compare upcoming bytes with the begin and end sequences. A status flag alternates between
 * looking for a begin sequence and looking for an end sequence. The static create methods turn one
 * of three action constants into the matching pair of sequences and replacement characters.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import com.pelvinor.sbm.util.SBMUtil;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Filter stream that rewrites the delimiters of bizsite tags,
 * e.g. escaped &amp;lt;bizsite ...&amp;gt; into &lt;bizsite ...&gt;,
 * &lt;bizsite ...&gt; into {bizsite ...} and back.
 */


public class HtmlInputStream extends FilterInputStream {

    /**
     * When a begin sequence matches, read returns c_begin and skips begin_offset - 1 of the bytes
     * after the first one. With "&lt;bizsite" and offset 4, the bytes "lt;" are skipped, so
     * "bizsite" is still read and the output is "<bizsite".
     */
    protected char beg_seq[];
    protected char c_begin;
    protected int begin_offset;
    protected char end_seq[];
    protected char c_end;

    /**
     * Lookahead window: bytes buf[crt..len) are read but not yet returned. It is sized to beg_seq,
     * so one refill can hold a whole lookahead, and each end_seq built by create is shorter than
     * its beg_seq.
     */
    protected byte[] buf; 
    protected int crt;
    protected int len;

    protected static final int STATUS_NEUTRAL = 0;
    protected static final int STATUS_TAG = 1;
    protected int status;
    
    public static final int ESCAPE_TO_TAG = 0;
    public static final int TAG_TO_CURLY = 1;
    public static final int CURLY_TO_TAG = 2;


    protected HtmlInputStream(InputStream in,
                              char[] beg_seq, char c_begin, int begin_offset,
                              char[] end_seq, char c_end) {
        super(in);

        this.beg_seq = (char [])SBMUtil.arrayCopy(beg_seq);
        this.c_begin = c_begin;
        this.begin_offset = begin_offset;
        this.end_seq = (char [])SBMUtil.arrayCopy(end_seq);
        this.c_end = c_end;
        status = STATUS_NEUTRAL;
        initbuf();
    }
    
    protected final void initbuf() {
        buf = new byte[beg_seq.length];
        len = 0;
        crt = 0;
    }

    protected boolean emptybuf() {
        return crt >= len;
    }
    /**
     * Only a window that starts at 0 and reaches the end counts as full; with crt > 0, fillbuf
     * first shifts the unread bytes down to make room.
     */
    protected boolean fullbuf() {
        return (crt == 0 && len == buf.length);
    }
    protected int fillbuf() throws IOException {

        if(fullbuf())
            return 0; // no read was performed

        if(!emptybuf())
            for(int i=crt; i<len; i++)
                buf[i-crt] = buf[i];
        else
            crt = len = 0;
        
        // After the shift, len - crt unread bytes sit at the front, so the read goes just after
        // them and asks for the remaining free space. The result is -1 at end of stream, and len
        // then keeps only the leftover bytes.
        int actually_read = in.read(buf, len - crt, buf.length - len + crt);
        if(actually_read != -1) // normal case
           len = len - crt + actually_read;
        else
            len = len - crt;
        crt = 0;

        return actually_read;
    }

    
    protected void dumpbuf(){
        System. out.print("====== buf is =========");
        System. out.print(" crt is " + crt + " len is " + len + " ");
        
        for(int i=crt; i<len; i++)
            System. out.print((char)buf[i]);
        System. out.println();
    }
    protected void skipbuf(int offset) {
        crt += offset;
    }
    
    protected int readbuf() throws IOException {
        if(emptybuf())
            if(fillbuf() <= 0)
                return -1;
        // Masking maps the signed byte into 0..255, so -1 stays reserved for end of stream and the
        // value compares correctly with the sequence characters.
        return buf[crt++] & 0xFF;
    }


    public int read() throws IOException {
        int b = readbuf();
        if(b == -1)
            return -1;

        switch(status) {
        case STATUS_NEUTRAL:
            // In neutral status only the begin sequence is tested. The first byte has already been
            // consumed, so enterTag checks the rest of the sequence against buf starting at crt.
            if(b == beg_seq[0] && enterTag()) {
                status = STATUS_TAG;
                skipbuf(begin_offset - 1);
                return c_begin;
            } else
                return b;
            
        case STATUS_TAG:
            // Inside a tag only the end sequence is tested; for "&gt;" three bytes are skipped and
            // a single '>' is returned.
            if(b == end_seq[0] && exitTag()) {
                status = STATUS_NEUTRAL;
                skipbuf(end_seq.length - 1);
                return c_end;
            } else
                return b;
        }

        return b; // never happens
    }

    /** calls read() if needed, it's anyway quite not efficient */
    public int read(byte[] b, int off, int len) throws IOException {

        int i, current;
        for(i=0; i<len && (current = read()) != -1; i++) 
            b[off + i] = (byte) current;

        // Reads byte by byte through read(). It returns -1 only when no byte was read and at least
        // one was asked for, so a zero length yields 0.
        return (i == 0 && len > 0) ? -1 : i;
    }
    

    protected boolean enterTag() throws IOException {
        return same(buf, beg_seq);
        
    }
    protected boolean exitTag() throws IOException {
        return same(buf, end_seq);
    }
    protected boolean same(byte[] buf, char[] witness)throws IOException  {

        // Needs witness.length - 1 bytes after crt. A single refill is tried, and if the window is
        // still short, for example near the end of input, the match fails and the byte passes
        // through unchanged.
        if(witness.length - 1 > len - crt)
            fillbuf(); // try to read some more values            
       
        if( witness.length - 1 > len - crt)
             return false;
       
        for(int i=1; i<witness.length; i++) {
             if(witness[i] != buf[crt + i - 1])
                  return false;
        }
       
        return true;
    }

    /**
     * An unknown action falls back to the same rewriting as ESCAPE_TO_TAG.
     */
    public static HtmlInputStream create(InputStream in, int action) {
        switch(action) {
        case ESCAPE_TO_TAG:
            return create(in,
                          "&lt;bizsite", '<', 4,
                          "&gt;", '>');

        case TAG_TO_CURLY:
            return create(in,
                          "<bizsite", '{', 1,
                          ">", '}');

        case CURLY_TO_TAG:
            return create(in,
                          "{bizsite", '<', 1,
                          "}", '>');
        }
        return create(in,
                      "&lt;bizsite", '<', 4,
                      "&gt;", '>');
    }

    protected static HtmlInputStream create(InputStream in,
                                            String begin, char c_begin, int begin_offset,
                                            String end, char c_end) {

        char[] beg_seq = new char[begin.length()];
        begin.getChars(0,begin.length(), beg_seq, 0);
        
        char[] end_seq = new char[end.length()];
        end.getChars(0,end.length(), end_seq, 0);
        
        HtmlInputStream is = new HtmlInputStream(in,
                                                 beg_seq, c_begin, begin_offset,
                                                 end_seq, c_end);
        return is;
        
    }
    
    private static final int[] actions = {ESCAPE_TO_TAG, TAG_TO_CURLY, CURLY_TO_TAG};
    private static final String[] msg = {"ESCAPE_TO_TAG", "TAG_TO_CURLY", "CURLY_TO_TAG"};
    
    /**
     * Takes three file names in args[0..2], one for each action in order, reads one batch of up to
     * 10240 bytes from each, and prints it under the action's name.
     */
    public static void testAll(String args[]) throws Exception {
        for(int i=0; i<actions.length; i++) {
            System. out.print("\n" + msg[i] + "\n");
            InputStream is = HtmlInputStream.create(new FileInputStream(args[i]), actions[i]);
            byte[] b = new byte[10240];
            is.read(b);
            System. out.write(b);
        }
    }
    
    public static void main(String args[]) throws Exception {

        if(args.length < 1) {
            System. out.println("Usage: HtmlInputStream ESCAPE_TO_TAG|TAG_TO_CURLY|CURLY_TO_TAG [filename]");
            return;
        }

        // args[0] must name an action exactly; any other value keeps ESCAPE_TO_TAG.
        int action = ESCAPE_TO_TAG;
        for(int i=0; i<msg.length; i++) {
            if(msg[i].equals(args[0]))
                action = actions[i];
        }

        InputStream is;

        if(args.length >= 2)
            is = HtmlInputStream.create(new FileInputStream(args[1]), action);
        else
            is = HtmlInputStream.create(System.in, action);
            

        // Copies the rewritten stream from the file in args[1], or from standard input, to
        // standard output in 10-byte chunks until read returns -1.
        byte[] b = new byte[10];
        int len;
        while((len = is.read(b)) > 0) 
            System. out.write(b, 0, len);
        
    }

    
    
}
