package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * The scanner of the markup {@link Parser}: splits a JSP/HTML page into the
 * tokens of {@link sym}, each a {@link Token}(value, charsBefore).
 * Outside tags every character travels in a value (charsBefore is empty):
 * text as DEFAULT, &lt;% %&gt; as JSP, &lt;%@ %&gt;, &lt;!...&gt; and &lt;?...?&gt;
 * as LITERAL2, comments as COMMENT2 ("&lt;!--" or "&lt;%--"), their body as
 * DEFAULT and COMMENT3 ("--&gt;" or "--%&gt;"). A tag is OPEN_TAG_START "&lt;"
 * (or CLOSE_TAG_START "&lt;/"), TAG (its name), then ATTR_NAME, OPERATOR "=",
 * ATTR_VALUE (quoted as written) or JSP, and TAG_END "&gt;" or "/&gt;"; inside
 * a tag the white space before a token is its charsBefore. A tag left open
 * (a '&lt;' or the end comes first) gets no TAG_END. The body of script and
 * style elements is text (but for JSP) up to their end tag. TAG3 and ERROR
 * are not returned.
 */
public class HTMLFlexScanner implements Scanner {

  protected Reader reader;

  protected String in;               // the whole input, read on the first call
  protected int pos;
  protected boolean inTag;           // after the name of a start tag, before its end
  protected boolean afterOperator;   // the next token in the tag is a value
  protected String tagName;
  protected String rawEnd;           // "</script" while in the body of a script element
  protected String commentEnd;       // "-->" or "--%>" while in a comment
  protected LinkedList pending = new LinkedList();

  public HTMLFlexScanner(Reader reader) {
    this.reader = reader;
  }

  public Symbol next_token() throws Exception {
    // The whole reader is consumed before the first token is returned.
    if (in == null)
      in = readAll();
    // Queued tokens are already past pos, so they must be drained before scanning resumes.
    if (!pending.isEmpty())
      return (Symbol) pending.removeFirst();
    if (pos >= in.length())
      return new Symbol(sym.EOF);
    if (inTag)
      return tagToken();
    if (commentEnd != null)
      return commentToken();
    return textToken();
  }

  protected String readAll() throws IOException {
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[4096];
    for (int n; (n = reader.read(buf)) != -1; )
      sb.append(buf, 0, n);
    return sb.toString();
  }

  protected Symbol token(int type, int end, String before) {
    // Advances pos to end. Queued tokens rely on this, each starting where the previous one
    // stopped.
    Symbol s = new Symbol(type, new Token(in.substring(pos, end), before));
    pos = end;
    return s;
  }

  protected int after(String s, int from) {
    int i = in.indexOf(s, from);
    // A missing terminator makes the token run to the end of the input.
    return i < 0 ? in.length() : i + s.length();
  }

  protected boolean at(String s) {
    // Case-insensitive, so </SCRIPT ends a script body opened as script.
    return in.regionMatches(true, pos, s, 0, s.length());
  }

  protected static boolean nameChar(char c) {
    // 0 is what charAt returns past the end, so the end of input counts as a non-name character.
    return c != 0 && !Character.isWhitespace(c) && "<>/=\"'".indexOf(c) < 0;
  }

  protected boolean nameStart(int i) {
    return i < in.length() && (Character.isLetter(in.charAt(i)) || "_:?".indexOf(in.charAt(i)) >= 0);
  }

  protected int nameEnd(int i) {
    while (i < in.length() && nameChar(in.charAt(i)))
      i++;
    return i;
  }

  protected Symbol commentToken() {
    if (at(commentEnd)) {
      Symbol s = token(sym.COMMENT3, pos + commentEnd.length(), "");
      commentEnd = null;
      return s;
    }
    int end = in.indexOf(commentEnd, pos);
    return token(sym.DEFAULT, end < 0 ? in.length() : end, "");
  }

  protected Symbol textToken() {
    // Checked before "<%@" and "<%", which also match this prefix.
    if (at("<%--")) {
      commentEnd = "--%>";
      return token(sym.COMMENT2, pos + 4, "");
    }
    if (at("<%@"))
      return token(sym.LITERAL2, after("%>", pos + 3), "");
    if (at("<%"))
      return token(sym.JSP, after("%>", pos + 2), "");
    // The end tag counts only if no name character follows, so "</scripts" stays text. JSP is
    // still recognised inside the body because it is checked first.
    if (rawEnd != null && at(rawEnd) && !nameChar(charAt(pos + rawEnd.length())))
      rawEnd = null;
    else if (rawEnd != null)
      return token(sym.DEFAULT, nextLt(), "");
    if (at("<!--")) {
      commentEnd = "-->";
      return token(sym.COMMENT2, pos + 4, "");
    }
    if (at("<![CDATA["))
      return token(sym.LITERAL2, after("]]>", pos), "");
    if (at("<!"))
      return token(sym.LITERAL2, after(">", pos), "");
    // Only when the first '>' after "<?" is preceded by '?'; otherwise the text falls through to
    // the later checks.
    if (at("<?") && in.charAt(after(">", pos) - 2) == '?')
      return token(sym.LITERAL2, after(">", pos), "");
    if (at("</") && nameStart(pos + 2)) {
      Symbol s = token(sym.CLOSE_TAG_START, pos + 2, "");
      pending.add(token(sym.TAG, nameEnd(pos), ""));
      int i = pos;
      // Whitespace before '>' becomes the charsBefore of TAG_END. Without a '>', no TAG_END is
      // queued and pos stays after the name.
      while (i < in.length() && Character.isWhitespace(in.charAt(i)))
        i++;
      if (charAt(i) == '>') {
        String before = in.substring(pos, i);
        pos = i;
        pending.add(token(sym.TAG_END, i + 1, before));
      }
      return s;
    }
    if (at("<") && nameStart(pos + 1)) {
      Symbol s = token(sym.OPEN_TAG_START, pos + 1, "");
      Symbol name = token(sym.TAG, nameEnd(pos), "");
      // Remembered so TAG_END can tell a script or style element.
      tagName = ((Token) name.value).getValue();
      pending.add(name);
      inTag = true;
      afterOperator = false;
      return s;
    }
    return token(sym.DEFAULT, nextLt(), "");
  }

  protected char charAt(int i) {
    return i < in.length() ? in.charAt(i) : 0;
  }

  protected int nextLt() {
    int i = in.indexOf('<', pos + 1);
    // Searching from pos + 1 moves past a '<' that starts no token, so scanning always advances.
    return i < 0 ? in.length() : i;
  }

  protected Symbol tagToken() {
    int start = pos;
    while (pos < in.length() && Character.isWhitespace(in.charAt(pos)))
      pos++;
    String before = in.substring(start, pos);
    if (at("<%")) {
      // JSP after '=' is the value itself, so the operator state is cleared.
      afterOperator = false;
      return token(sym.JSP, after("%>", pos + 2), before);
    }
    if (pos >= in.length() || in.charAt(pos) == '<') { // the tag is left open
      // The skipped whitespace goes back to the text token that follows.
      pos = start;
      inTag = false;
      return textToken();
    }
    if (afterOperator) {
      afterOperator = false;
      int end = pos;
      char c = in.charAt(pos);
      if (c == '"' || c == '\'') {
        for (end = pos + 1; end < in.length() && in.charAt(end) != c; end++)
          if (in.startsWith("<%", end))
            end = after("%>", end + 2) - 1;
        // An unterminated quote runs to the end of the input.
        end = Math.min(end + 1, in.length());
      } else {
        // An unquoted value stops only at whitespace, '<' or '>': in x=1/> the value is "1/" and
        // TAG_END is ">".
        while (end < in.length() && !Character.isWhitespace(in.charAt(end)) && "<>".indexOf(in.charAt(end)) < 0)
          end++;
      }
      return token(sym.ATTR_VALUE, end, before);
    }
    if (at(">") || at("/>")) {
      inTag = false;
      // Only ">" starts a raw body; a self-closed script or style has none.
      if (at(">") && ("script".equalsIgnoreCase(tagName) || "style".equalsIgnoreCase(tagName)))
        rawEnd = "</" + tagName;
      return token(sym.TAG_END, pos + (at(">") ? 1 : 2), before);
    }
    if (at("=")) {
      afterOperator = true;
      return token(sym.OPERATOR, pos + 1, before);
    }
    // A name has at least one character and stops at whitespace, '<', '>', '=' or "/>". A lone '/'
    // not before '>' stays in the name.
    int end = pos + 1;
    while (end < in.length() && !Character.isWhitespace(in.charAt(end)) && "<>=".indexOf(in.charAt(end)) < 0
           && !in.startsWith("/>", end))
      end++;
    return token(sym.ATTR_NAME, end, before);
  }
}
