/*
 * Performs the same delimiter rewriting as HtmlInputStream, but on characters. read() switches
 * between neutral and in-tag states, and same() peeks at the characters after a candidate first
 * character by reading them and pushing them back. The PushbackReader is sized to one less than
 * the longer sequence. filter() applies a mode to a whole string, and main() streams a file or
 * standard input through it.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

public class HtmlReader extends Reader {

  protected PushbackReader pushbackReader;
  protected char beg_seq[];
  protected char c_begin;
  protected int begin_offset;
  protected char end_seq[];
  protected char c_end;

  protected static final int STATUS_NEUTRAL = 0;
  protected static final int STATUS_TAG = 1;
  protected int status;

  public static final int ESCAPE_TO_TAG = 0;
  public static final int TAG_TO_CURLY = 1;
  public static final int CURLY_TO_TAG = 2;

  protected HtmlReader(
    Reader in,
    char[] beg_seq,
    char c_begin,
    int begin_offset,
    char[] end_seq,
    char c_end)
  {
    // Capacity is the most that same() ever pushes back: the longer sequence minus its first
    // character, which has already been read.
    pushbackReader = new PushbackReader(in, Math.max(beg_seq.length, end_seq.length) - 1);
    this.beg_seq = beg_seq;
    this.c_begin = c_begin;
    this.begin_offset = begin_offset;
    this.end_seq = end_seq;
    this.c_end = c_end;

    this.status = STATUS_NEUTRAL;
  }


  public void close() throws java.io.IOException {
    pushbackReader.close();
  }


  public int read() throws java.io.IOException {
    int c;

    c = pushbackReader.read();
    if( c == -1 ) 
      return c;

    switch(status) {

      case STATUS_TAG:

        if(c == end_seq[0]) {
          if(exitTag()) {
            status = STATUS_NEUTRAL;
            // same() pushed the peeked characters back, so they are read again here and discarded.
            ignore( end_seq.length -1);
            return c_end;
          }
        }
        return c;

      case STATUS_NEUTRAL:

        if(c == beg_seq[0]) {
          if( enterTag() ) {
            status = STATUS_TAG;
            // With "&lt;bizsite" and offset 4 this discards "lt;", so the output continues with
            // "bizsite" after '<'.
            ignore(begin_offset-1);
            return c_begin;
          }
        }
        return c;

      default:
        return c;

    }

  }


  public int read(char cbuf[], int off, int len) throws java.io.IOException {
    int i=0;
    int c;

    while( i<len && (c=read())!=-1) {
      cbuf[off+i] = (char)c;
      i++;
    }

    // Unlike HtmlInputStream, returns -1 whenever nothing was copied, including for a zero-length
    // request.
    if(i == 0) return -1;
    return i;
  }

  
  /**
   * Consumes and discards up to n characters, stopping early at end of input, and returns how many
   * were consumed.
   */
  protected long ignore(long n) throws IOException {
    int i=0;

    for(; i<n; i++) 
      if( pushbackReader.read() == -1 )
        break;

    return i;
  }

  
  protected boolean enterTag() throws IOException {
    return same(new char[beg_seq.length-1], beg_seq);
  }


  protected boolean exitTag() throws IOException {
    return same(new char[end_seq.length-1], end_seq);
  }


  /**
   * Reads up to chars.length-1 characters into buf and then unreads them, so the stream position
   * is unchanged. A short read, such as at end of input, counts as no match. Example: at "&lt;b"
   * with the '&' already read, 10 characters are requested but only 4 arrive, so false is
   * returned.
   */
  protected boolean same(char[] buf, char[] chars) throws IOException {
      boolean rez = true;
      int n;

      n = pushbackReader.read(buf);
      if( chars.length - 1 != n ) {
        if( n > 0 )
          pushbackReader.unread(buf, 0, n);
        return false;
      }

      for(int i=1; i<chars.length; i++)
        if( chars[i] != buf[i-1]) {
          rez = false;
          break;
        }

      pushbackReader.unread(buf, 0, n);
      return rez;
  }


    public static HtmlReader create(Reader r, int action)  {

      switch(action) {

        case ESCAPE_TO_TAG:
          return create(r, "&lt;bizsite", '<', 4, "&gt;", '>');

        case TAG_TO_CURLY:
          return create(r, "<bizsite", '{', 1, ">", '}');

        case CURLY_TO_TAG:
          return create(r, "{bizsite", '<', 1, "}", '>');
        default:
          return create(r, "&lt;bizsite", '<', 4, "&gt;", '>');

      }
    }


    protected static HtmlReader create(
        Reader in, 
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

      return new HtmlReader(in, beg_seq, c_begin, begin_offset,
          end_seq, c_end);
    }

   
    public static String filter(String in, int action) throws IOException {
      HtmlReader htmlr = 
        create(new StringReader(in), action);

      // Sized to the input, which suffices because every mode replaces a sequence by one character
      // and never lengthens the text.
      StringBuffer sb = new StringBuffer(in.length());
  
      int c; 
      while ((c=htmlr.read()) != -1)
        sb.append( (char)c ) ;
  
      return sb.toString();
    }

   
    public static void filter(String in, int action, Writer out) throws IOException {
      HtmlReader htmlr = 
        create(new StringReader(in), action);

      int c; 
      // Writes each character as converted; out is neither flushed nor closed here.
      while ((c=htmlr.read()) != -1)
        out.write(c);
    }


    public static void testAll(String[] argv) throws Exception {

      int i;

      // Exercises HtmlInputStream, not this reader: each mode is applied to the byte file at the
      // same index of argv.
      for(i=0;i<msg.length;i++) {

        System.out.print("\n" + msg[i] + "\n");

        InputStream is = 
          HtmlInputStream.create(new FileInputStream(argv[i]), actions[i]);
 
        byte[] buf = new byte[10240];

        is.read(buf);
        System.out.write(buf);
      }
 
    }



    public static void main(String[] argv) throws Exception {

      // read command-line argument, determine action
      if(argv.length < 1 ) {
        System.out.println(
          "Usage: HtmlReader ESCAPE_TO_TAG|TAG_TO_CURLY|CURLY_TO_TAG [filename]");
        return;
      }

      int action = ESCAPE_TO_TAG;
      for(int i=0; i<msg.length; i++)  {
        if(msg[i].equals(argv[0])) action = actions[i];
      }
      
      // read rest of command-line arguments
      Reader r = null;
 
      if(argv.length >= 2)
          r = create(new FileReader(argv[1]), action);
      else
          r = create(new InputStreamReader(System.in), action);
      
      int c; 

      // read char by char
      while ((c=r.read()) != -1)
        System.out.print( (char)c ) ;
    }

    /**
     * Parallel to msg: msg[i] names actions[i] on the command line.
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
