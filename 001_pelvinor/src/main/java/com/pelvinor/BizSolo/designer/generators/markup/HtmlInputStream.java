/*
 * Rewrites the delimiters of bizsite tags in a byte stream as it is read. Outside a tag, a byte
 * that starts beg_seq and is followed by the rest of it becomes c_begin. Inside a tag, a match of
 * end_seq becomes c_end, and all other bytes pass through. read() runs this two-state machine,
 * readbuf() and fillbuf() keep a small lookahead window, and same() checks that window without
 * consuming it.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlInputStream extends FilterInputStream {

  protected char beg_seq[];
  protected char c_begin;
  protected int begin_offset;
  protected char end_seq[];
  protected char c_end;
  /**
   * Lookahead window sized to beg_seq; the bytes from crt up to len have been read from the
   * wrapped stream but not yet returned.
   */
  protected byte buf[];
  protected int crt;
  protected int len;

  protected static final int STATUS_NEUTRAL = 0;
  protected static final int STATUS_TAG = 1;
  protected int status;

  public static final int ESCAPE_TO_TAG = 0;
  public static final int TAG_TO_CURLY = 1;
  public static final int CURLY_TO_TAG = 2;

  protected HtmlInputStream(
    InputStream in,
    char[] beg_seq,
    char c_begin,
    int begin_offset,
    char[] end_seq,
    char c_end)
  {
    super(in);
    this.beg_seq = beg_seq;
    this.c_begin = c_begin;
    this.begin_offset = begin_offset;
    this.end_seq = end_seq;
    this.c_end = c_end;

    this.status = STATUS_NEUTRAL;

    initbuf();
  }

  protected void initbuf() {
    buf = new byte[beg_seq.length];
    crt=len=0;
  }

  protected boolean emptybuf() {
    return crt >= len ;
  }

  protected boolean fullbuf() {
    return crt == 0 && len == buf.length ;
  }

  /**
   * Moves the unread bytes to the front and tops the window up with one read, leaving crt at 0.
   * Returns that read's count, -1 at end of stream, or 0 when the window is already full. Example:
   * with length 8, crt 5 and len 8, three bytes move to 0..2 and up to five are read at offset 3.
   */
  protected int fillbuf() throws IOException {

    int rez;

    if(fullbuf())
      return 0;

    // shift remaining values to left
    if(!emptybuf()) {
      for(int i=crt; i<len; i++)
        buf[i-crt] = buf[i];
    } else {
      crt = 0;
      len = 0;
    }

    // fill in rest of buffer
    rez = in.read( buf, len-crt, buf.length-len+crt );
    if( rez != -1)
      len = len - crt + rez;
    else
      len = len - crt;

    crt = 0;
    return rez;
  }

  protected void dumpbuf() {
    System.out.print("====== buf is =========");
    System.out.print(" crt is " + crt + " len is " + len + " ");
    for(int i=crt; i<len; i++)
      System.out.print((char)buf[i]);
    System.out.println();
  }

  protected void skipbuf(int n) {
    crt+=n;
  }

  protected int readbuf() throws IOException {
    if( !emptybuf() ) {
      // Masks to 0..255 so a byte of 0xFF is not mistaken for end of stream.
      return buf[crt++] & 0xff;
    } 
    else {
      if( fillbuf() > 0 )
        return buf[crt++] & 0xff;
      else
        return -1;
    }
  }

  public int read() throws java.io.IOException { 
    int c;

    c = readbuf();
    if( c == -1 ) return c;

    switch(status) {

      case STATUS_TAG:

        if(c == end_seq[0]) {
          if(exitTag()) {
            status = STATUS_NEUTRAL;
            // Drops the rest of end_seq, which same() has already confirmed is in the window; for
            // "&gt;" this skips "gt;".
            skipbuf( end_seq.length -1);
            return c_end;
          }
        }
        return c;

      case STATUS_NEUTRAL:

        if(c == beg_seq[0]) {
          if( enterTag() ) {
            status = STATUS_TAG;
            // Skips begin_offset-1 bytes, which must not exceed what same() buffered. With
            // "&lt;bizsite" and offset 4, "lt;" is dropped so "<bizsite" results, while offset 1
            // only swaps the first character.
            skipbuf(begin_offset-1);
            return c_begin;
          }
        }
        return c;

      default:
        return c;

    }

  }

  public int read(byte[] b, int off, int len) throws IOException {
    int i=0;
    int c;

    while( i<len && (c=read())!=-1) {
      b[off+i] = (byte)c;
      i++;
    }

    // Returns 0 for a zero-length request and -1 only when nothing could be read.
    return (i == 0 && len > 0) ? -1 : i;
  }

  protected boolean enterTag() throws IOException {
    return same(buf, beg_seq);
  }

  protected boolean exitTag() throws IOException {
    return same(buf, end_seq);
  }

  /**
   * Compares model[1..] with the bytes after the one just returned, starting at target[crt],
   * without moving crt. It refills once if too few bytes are buffered and returns false if the
   * stream still falls short.
   */
  protected boolean same(byte[] target, char[] model) throws IOException {
      boolean rez = true;

      if( model.length -1 > len-crt )
        fillbuf();

      if( model.length -1 > len-crt ) 
        return false;

      for(int i=1; i<model.length; i++)
        if( model[i] != target[crt+i-1]) {
          rez = false;
          break;
        }

      return rez;
  }

    public static HtmlInputStream create(InputStream in, int action) {

      switch(action) {

        case ESCAPE_TO_TAG:
          return create(in, "&lt;bizsite", '<', 4, "&gt;", '>');
        case TAG_TO_CURLY:
          return create(in, "<bizsite", '{', 1, ">", '}');
        case CURLY_TO_TAG:
          return create(in, "{bizsite", '<', 1, "}", '>');
        default:
          return create(in, "&lt;bizsite", '<', 4, "&gt;", '>');

      }
    }


    protected static HtmlInputStream create(
        InputStream in, 
        String beg_str,    
        char c_begin,
        int begin_offset,
        String end_str,    
        char c_end)
    {
      char[] beg_seq = new char[beg_str.length()];
      beg_str.getChars(0, beg_str.length(), beg_seq, 0);
      
      char[] end_seq = new char[end_str.length()];
      end_str.getChars(0, end_str.length(), end_seq, 0);

      return new HtmlInputStream(in, beg_seq, c_begin, begin_offset, 
          end_seq, c_end);
    }

    public static void testAll(String[] argv) throws Exception {

      int i;

      // Runs mode i on the file argv[i] with one read into a 10240-byte buffer.
      for(i=0;i<msg.length;i++) {

        System.out.print("\n" + msg[i] + "\n");

        InputStream is = 
          create(new FileInputStream(argv[i]), actions[i]);
 
        byte[] buf = new byte[10240];

        is.read(buf);
        System.out.write(buf);
      }
 
    }


    public static void main(String[] argv) throws Exception {

      // read command-line argument, determine action
      if(argv.length < 1 ) {
        System.out.println(
          "Usage: HtmlInputStream ESCAPE_TO_TAG|TAG_TO_CURLY|CURLY_TO_TAG [filename]");
        return;
      }

      int action = ESCAPE_TO_TAG;
      // An unrecognised mode name leaves the default ESCAPE_TO_TAG.
      for(int i=0; i<msg.length; i++)  {
        if(msg[i].equals(argv[0])) action = actions[i];
      }
      
      // read rest of command-line arguments
      InputStream is = null;
 
      if(argv.length >= 2)
          is = create(new FileInputStream(argv[1]), action);
      else
          is = create(System.in, action);

      // read byte slices
      int n, len = 10;
      // Copies in 10-byte slices; the match state and window live in the stream, so a tag split
      // across slices is still converted.
      byte[] buf = new byte[len];
      while ( (n=is.read(buf, 0, len)) > 0) System.out.write(buf, 0, n);
 
    }

    /**
     * Parallel to msg: msg[i] is the command-line name of actions[i].
     */
    static public final int actions[] = {
      ESCAPE_TO_TAG,
      TAG_TO_CURLY,
      CURLY_TO_TAG,
    };
 
    static public final String msg[] = {
      "ESCAPE_TO_TAG",
      "TAG_TO_CURLY",
      "CURLY_TO_TAG",
    };

}
