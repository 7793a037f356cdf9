/*
 * Turns each grammar-rule reduction of a java_cup lr_parser into calls on parser.pl, using objects
 * built by parser.pf. CUP$Parser$do_action receives an action number, reads the rule's matched
 * symbols from the top of the parse stack and returns a Symbol for the rule's left-hand side. Text
 * tokens are buffered and flushed as one charData call just before the next tag, directive,
 * scriptlet or comment start, so the text keeps its place in document order. Attribute reductions
 * fill the shared attrs list, which startElement passes on and empties, so a tag's attributes must
 * be reduced before its start-tag rule.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

//=============================================================================
/**
 * Compiler actions for the parser
 */
class CUP$Parser$actions {

	String accumulatedComment = null;
	/**
	 * Used as the name token in cases 30 and 31, where an attribute has an operator and a value
	 * but no name.
	 */
	Token emptyToken = new Token("","");
	private void traceln(Token t) {
		if (parser.isTraceEnabled()) System.err.println(t);		
	}
	
	/**
	 * Prints with no newline, so several trace calls in a row share one line on System.err;
	 * nothing is printed unless parser.isTraceEnabled() is true.
	 */
	private void trace(String s) {
		if (parser.isTraceEnabled()) System.err.print(s);		
	}

	// character data buffer for charData
	boolean inCharData = false;	
	/**
	 * Together with inCharData, holds all text appended since the last flush; getCharData is the
	 * only method that empties it.
	 */
	StringBuffer charDataBuffer = new StringBuffer();
	/**
	 * Appends without reporting, so consecutive text tokens merge: tokens "a" then "b" followed by
	 * a tag give one charData("ab") call.
	 */
	public void accumulateCharData(String charData) {
		inCharData = true;
		charDataBuffer.append(charData);		
	}
	
	/**
	 * Skips the call when nothing is buffered, so no empty text is ever sent to
	 * parser.pl.charData.
	 */
	private void reportCharData() {
		String s = getCharData();
		if (s.length() != 0) {
			charData( s );
		}
	}
	
	/**
	 * Returns "" when no text is pending; otherwise it copies the buffer, clears it and resets
	 * inCharData, so each buffered character is handed out once.
	 */
	private String getCharData() {
		String s = "";
		if (inCharData) {
			inCharData = false;
			if (charDataBuffer.length() != 0) {
				s = charDataBuffer.toString();
				charDataBuffer.delete(0, charDataBuffer.length() );				
			} 
		} 
		return s;		
	}
	

	// attributes collected in attr production
	private void accumulateAttribute(Token name, Token equalsSign, Token value) {
		// Each call adds one attribute object to attrs; the list is only emptied inside
		// startElement.
		attrs.add( parser.pf.createAttribute(name, equalsSign, value) );
	}
	
	/**
	 * Overload for an attribute made of a single token, used by cases 26 and 27.
	 */
	private void accumulateAttribute(Token jsp) {
		attrs.add( parser.pf.createAttribute(jsp) );
	}
	
	/**
	 * Shared across reductions: filled by cases 26 to 31 and drained by the next startElement.
	 */
	private Vector attrs = new Vector();

	private void charData(String chardata) {
		parser.pl.charData( chardata );
	}
		
	/**
	 * Pending text is flushed first so it is not merged into the comment; the opening token then
	 * seeds the buffer, and later text tokens from case 37 keep appending to it.
	 */
	private void beginComment(Token comment_begin) {
		reportCharData();
		accumulateCharData( comment_begin.getValue() );
	}
	
	/**
	 * Takes the buffered text rather than reporting it, so a comment opened with "[", holding text
	 * " x " and closed with "]" arrives as the single comment "[ x ]".
	 */
	private void endComment(Token comment_end) {
		parser.pl.comment( getCharData() + comment_end.getValue() );
	}

	/**
	 * Flushes pending text first so it is reported before the scriptlet, then hands parser.pl a
	 * code object built from the token.
	 */
	private void jsp(Token scriptlet) {
		reportCharData();		
		parser.pl.jsp( parser.pf.createJspCode(scriptlet) );		
	}
	
	/**
	 * Flushes text first, then passes only the token's string value, not the token itself.
	 */
	private void directive(Token directive) { 
		reportCharData();
		parser.pl.directive( directive.getValue() );
	}

	
	// All the attributes of this tag have been accumulated. 
	private void startElement(Token nsp, Token tagName, Token slash_gt) {
		// Text that came before the tag must be reported before the element start, or it would be
		// sent after it.
		reportCharData();

		// No attributes: create without them; otherwise pass a copy, then clear
		if (attrs.size()==0) {
			parser.pl.startElement( parser.pf.createElementStart(
					nsp, tagName, slash_gt 
					) );
		} else {		
			parser.pl.startElement( parser.pf.createElementStart(
					nsp, tagName, slash_gt, new Vector(attrs) 
					) );
			// Clearing here makes the next tag start with an empty list; the element got its own
			// Vector above, so this cannot empty its attributes.
			attrs.removeAllElements();
		}
			
	}

	/**
	 * Flushes pending text so it is reported before the end tag; gt may be null when reached from
	 * case 23.
	 */
	private void endElement(Token lt_slash, Token tagName, Token gt) { 
		reportCharData();
		parser.pl.endElement( parser.pf.createElementEnd(
				lt_slash, tagName, gt			 
				) );
		
	}
	
	
	/**
	 * Gives access to trace state, pf and pl; set once in the constructor.
	 */
	private final Parser parser;
	//---------------------------------------------------------------
	// Constructor.
	//---------------------------------------------------------------
	CUP$Parser$actions(Parser p) {
		parser = p;		
	}

	//---------------------------------------------------------------
	// This method is called by the parser engine when a rule
	// reduction has been found (action). Each action correspond
	// to a grammar rule.
	//---------------------------------------------------------------
	public final Symbol CUP$Parser$do_action(
		int               actionNumber,
		lr_parser         lrParser,
		Stack             stack,
		int               nextToken) throws java.lang.Exception {

			// Index of the top of the parse stack, so elementAt(parser_top-k) is the k-th symbol
			// below the top; a rule with n right-hand symbols occupies parser_top-(n-1) up to
			// parser_top.
			final int parser_top = nextToken;

			Symbol rv; 			// Return value

			// Each case builds a Symbol whose first argument is the left-hand-side symbol id, with
			// left taken from the first matched symbol and right from the last. For case 15,
			// matched symbols spanning 10..14, 15..19 and 20..21 give a result spanning 10..21.
			switch (actionNumber) {
				case 0 : {
							
							Object RESULT = null;
						// Reducing this one-symbol rule flushes any text still buffered, so text
						// with no following tag is still reported.
						reportCharData();
			rv = new Symbol(1, ((Symbol)stack.elementAt(parser_top-0)).left
							 , ((Symbol)stack.elementAt(parser_top-0)).right
							 , RESULT);
				}
				return rv;
				case 1 : {
							
							Object RESULT = null;
						int start_valleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int start_valright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Object start_val = ((Symbol)stack.elementAt(parser_top-1)).value;
				// The result carries the value of the symbol below the top, while the span runs
				// over both symbols.
				RESULT = start_val;
						 rv = new Symbol(0, ((Symbol)stack.elementAt(parser_top-1)).left, 
										  ((Symbol)stack.elementAt(parser_top-0)).right, 
				RESULT);
				 // Tells the lr_parser to stop its parse loop once this Symbol is returned.
				 lrParser.done_parsing();
				}
				return rv;
				case 2 : {
							
							Object RESULT = null;
			// Two-symbol rule with no action: the result has a null value and spans from top-1 to
			// the top.
			rv = new Symbol(2, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 3 : {
							
							Object RESULT = null;
			// This case and cases 4 to 14 reduce a single symbol with no action, so the result
			// only copies that symbol's span.
			rv = new Symbol(2, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 4 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 5 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 6 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 7 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 8 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 9 : {
							
							Object RESULT = null;
			rv = new Symbol(3, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 10 : {
							
							Object RESULT = null;
			rv = new Symbol(4, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 11 : {
							
							Object RESULT = null;
			rv = new Symbol(4, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 12 : {
							
							Object RESULT = null;
			rv = new Symbol(4, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 13 : {
							
							Object RESULT = null;
			rv = new Symbol(4, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 14 : {
							
							Object RESULT = null;
			rv = new Symbol(4, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 15 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token lt = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int gtleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int gtright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token gt = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Three symbols: opening token, tag name and closing token; attributes reduced
				// earlier are still waiting in attrs and go with this start.
				trace( "OPEN_TAG " + sx );
					 startElement( lt, sx, gt );
			rv = new Symbol(5, ((Symbol)stack.elementAt(parser_top-2)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 16 : {
							
							Object RESULT = null;
						// Four symbols; the one at top-1 is not read here, since attribute values
						// reach startElement through attrs instead.
						int tleft = ((Symbol)stack.elementAt(parser_top-3)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-3)).right;
				Token lt = (Token)((Symbol) stack.elementAt(parser_top-3)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int gtleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int gtright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token slash_gt = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				trace( "OPEN_TAG " + sx );
					 startElement( lt, sx, slash_gt );
			rv = new Symbol(6, ((Symbol)stack.elementAt(parser_top-3)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 17 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token lt_sx_gt = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Only traced: no element call is made for this single-token tag.
				trace( "tag3 " + lt_sx_gt );
			rv = new Symbol(7, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 18 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token lt = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				trace( "ERR_OPEN_TAG " + sx);
					 // No closing token was matched, so null is passed in its place.
					 startElement( lt, sx, null );
			rv = new Symbol(8, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 19 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token gt = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		
				trace( "ERR_OPEN_TAG " + sx);
					 // The token at top-2 is passed as the first startElement argument and null as
					 // the closing token; the symbol at the top is only used for the span.
					 startElement( gt, sx, null );
			rv = new Symbol(9, ((Symbol)stack.elementAt(parser_top-2)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 20 : {
							
							Object RESULT = null;
			// Cases 20 and 21 reduce one symbol with no action.
			rv = new Symbol(10, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 21 : {
							
							Object RESULT = null;
			rv = new Symbol(10, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 22 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token lt_slash = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int gtleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int gtright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token gt = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				trace( "CLOSE_TAG " + sx);
					 // Complete end tag: opening token, name and closing token are all passed on.
					 endElement( lt_slash, sx, gt );
			rv = new Symbol(11, ((Symbol)stack.elementAt(parser_top-2)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 23 : {
							
							Object RESULT = null;
						int tleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int tright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token lt_slash = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int sxleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int sxright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token sx = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				trace( "CLOSE_TAG " + sx);
					 // End tag without its closing token, reported with null for it.
					 endElement( lt_slash, sx, null );
			rv = new Symbol(12, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 24 : {
							
							Object RESULT = null;
			// Cases 24 and 25 only build the result Symbol, over two symbols or one.
			rv = new Symbol(13, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 25 : {
							
							Object RESULT = null;
			rv = new Symbol(13, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 26 : {
							
							Object RESULT = null;
						int jleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int jright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token jsp = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Attribute made of a scriptlet token alone, stored through the single-token
				// overload.
				accumulateAttribute( jsp );
				trace("\tATTR-JSP " + jsp);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 27 : {
							
							Object RESULT = null;
						int nleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int nright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token name = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Attribute made of a name alone, with no operator or value.
				accumulateAttribute( name );
				trace("\tATTR " + name);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 28 : {
							
							Object RESULT = null;
						int nleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int nright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token name = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int opleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int opright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token op = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int jleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int jright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token jsp = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Name, operator and a scriptlet token as the value, stored through the
				// three-token overload.
				accumulateAttribute( name, op, jsp );
				trace("\tATTR " + name + " = " + jsp);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-2)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 29 : {
							
							Object RESULT = null;
						int nleft = ((Symbol)stack.elementAt(parser_top-2)).left;
				int nright = ((Symbol)stack.elementAt(parser_top-2)).right;
				Token name = (Token)((Symbol) stack.elementAt(parser_top-2)).value;
		int opleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int opright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token op = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int vleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int vright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token value = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Name, operator and a plain value token.
				accumulateAttribute( name, op, value );
				trace("\tATTR " + name + " = " + value);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-2)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 30 : {
							
							Object RESULT = null;
						int opleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int opright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token op = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int jleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int jright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token jsp = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Operator and scriptlet with no name; emptyToken takes the name's place, so both
				// overloads still get three tokens.
				accumulateAttribute( emptyToken, op, jsp );
				trace("\tATTR {empty} = " + jsp);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 31 : {
							
							Object RESULT = null;
						int opleft = ((Symbol)stack.elementAt(parser_top-1)).left;
				int opright = ((Symbol)stack.elementAt(parser_top-1)).right;
				Token op = (Token)((Symbol) stack.elementAt(parser_top-1)).value;
		int vleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int vright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token value = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Operator and plain value with no name, stored with emptyToken as the name.
				accumulateAttribute( emptyToken, op, value );
				trace("\tATTR {empty} = " + value);
			rv = new Symbol(14, ((Symbol)stack.elementAt(parser_top-1)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
				}
				return rv;
				case 32 : {
							
							Object RESULT = null;
						int alleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int alright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token lit = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Reported through directive, which flushes text first; the trace follows the
				// call, so trace output shows after any output from it.
				directive( lit );
				trace("LIT2 " + lit);
			rv = new Symbol(15, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 33 : {
							
							Object RESULT = null;
						int brleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int brright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token comment_begin = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Starts comment buffering; text tokens reduced before case 34 become part of the
				// comment.
				beginComment( comment_begin );
				trace("COM2 " + comment_begin);
			rv = new Symbol(16, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 34 : {
							
							Object RESULT = null;
						int crleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int crright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token comment_end = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Closes the comment from the buffered text plus this token's value.
				endComment( comment_end );
				trace("COM3 " + comment_end);				
			rv = new Symbol(16, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 35 : {
							
							Object RESULT = null;
						int jleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int jright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token scriptlet = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Scriptlet outside a tag: pending text is flushed, then the code object is passed
				// on.
				jsp( scriptlet );				
				trace("JSP " + scriptlet);
			rv = new Symbol(17, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 36 : {
							
							Object RESULT = null;
						int errleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int errright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token err = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// An error token is only traced; nothing is reported and the parse goes on.
				trace("ERROR " + err);
			rv = new Symbol(18, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
				case 37 : {
							
							Object RESULT = null;
						int vleft = ((Symbol)stack.elementAt(parser_top-0)).left;
				int vright = ((Symbol)stack.elementAt(parser_top-0)).right;
				Token tok = (Token)((Symbol) stack.elementAt(parser_top-0)).value;
		
				// Text is only buffered here; it reaches charData at the next flush, or ends up in
				// a comment if a comment is open.
				accumulateCharData(tok.getValue() );
				trace(tok.toString());
			rv = new Symbol(18, ((Symbol)stack.elementAt(parser_top-0)).left, ((Symbol)stack.elementAt(parser_top-0)).right, RESULT);
			}
				return rv;
			default:
				// An action number with no case means the stack and the tables disagree, so
				// parsing stops with an exception rather than returning a Symbol.
				throw new Exception("Invalid action number found in internal parse table");

			}
		}
	}
