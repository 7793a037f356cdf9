/*
 * LALR parser for the markup grammar, built on the CUP runtime. The base lr_parser reads tokens
 * from the Scanner, steers shifts and reductions with the three packed tables below, and hands
 * each reduction to do_action, which forwards it to the separate actions object. The start state,
 * start production, end-of-input and error symbol numbers returned here must agree with the
 * numbering the tables were built with, or every table entry is misread. Results are collected by
 * the listener held in pl and read back through getParsedObjectsIterator.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class Parser
  extends lr_parser
{
  /**
   * With this form the scanner is unset, so one must be given to the base class with setScanner
   * before parse is called, because the base parser pulls every token from it.
   */
  public Parser() {}
  
  /**
   * Tokens are pulled from s one at a time while parsing runs, and the symbol numbers it returns
   * must match those the tables expect.
   */
  public Parser(Scanner s)
  {
    super(s);
  }
  
  /**
   * Production table, unpacked once when the class loads. On each reduction the base parser looks
   * up the left-hand symbol here and how many stack entries the right-hand side pops. Rows are
   * found by position, so the packed strings cannot be edited piecemeal.
   */
  private static final short[][] _production_table = unpackFromStrings(new String[] {
    "\000\046\000\002\003\003\000\002\002\004\000\002\004" +
    "\004\000\002\004\003\000\002\005\003\000\002\005\003" +
    "\000\002\005\003\000\002\005\003\000\002\005\003\000" +
    "\002\005\003\000\002\006\003\000\002\006\003\000\002" +
    "\006\003\000\002\006\003\000\002\006\003\000\002\007" +
    "\005\000\002\010\006\000\002\011\003\000\002\012\004" +
    "\000\002\013\005\000\002\014\003\000\002\014\003\000" +
    "\002\015\005\000\002\016\004\000\002\017\004\000\002" +
    "\017\003\000\002\020\003\000\002\020\003\000\002\020" +
    "\005\000\002\020\005\000\002\020\004\000\002\020\004" +
    "\000\002\021\003\000\002\022\003\000\002\022\003\000" +
    "\002\023\003\000\002\024\003\000\002\024\003" });
  
  /**
   * Returns the shared static array itself rather than a copy, so any change made through it
   * reaches every Parser instance.
   */
  public short[][] production_table()
  {
    return _production_table;
  }
  
  /**
   * Action table, indexed by parser state, listing the action to take for each lookahead terminal.
   * How each entry is read is fixed by the CUP runtime, and a lookahead with no entry in the
   * current state sends the base parser into syntax-error handling.
   */
  private static final short[][] _action_table = unpackFromStrings(new String[] {
    "\000\054\000\024\004\011\005\020\006\013\010\005\011" +
    "\016\012\030\016\022\017\025\020\023\001\002\000\026" +
    "\002\ufffa\004\ufffa\005\ufffa\006\ufffa\010\ufffa\011\ufffa\012" +
    "\ufffa\016\ufffa\017\ufffa\020\ufffa\001\002\000\026\002\uffdf" +
    "\004\uffdf\005\uffdf\006\uffdf\010\uffdf\011\uffdf\012\uffdf\016" +
    "\uffdf\017\uffdf\020\uffdf\001\002\000\026\002\ufff7\004\ufff7" +
    "\005\ufff7\006\ufff7\010\ufff7\011\ufff7\012\ufff7\016\ufff7\017" +
    "\ufff7\020\ufff7\001\002\000\026\002\uffed\004\uffed\005\uffed" +
    "\006\uffed\010\uffed\011\uffed\012\uffed\016\uffed\017\uffed\020" +
    "\uffed\001\002\000\026\002\ufffe\004\ufffe\005\ufffe\006\ufffe" +
    "\010\ufffe\011\ufffe\012\ufffe\016\ufffe\017\ufffe\020\ufffe\001" +
    "\002\000\026\002\uffe0\004\uffe0\005\uffe0\006\uffe0\010\uffe0" +
    "\011\uffe0\012\uffe0\016\uffe0\017\uffe0\020\uffe0\001\002\000" +
    "\026\002\ufff6\004\ufff6\005\ufff6\006\ufff6\010\ufff6\011\ufff6" +
    "\012\ufff6\016\ufff6\017\ufff6\020\ufff6\001\002\000\026\002" +
    "\uffdd\004\uffdd\005\uffdd\006\uffdd\010\uffdd\011\uffdd\012\uffdd" +
    "\016\uffdd\017\uffdd\020\uffdd\001\002\000\026\002\ufff9\004" +
    "\ufff9\005\ufff9\006\ufff9\010\ufff9\011\ufff9\012\ufff9\016\ufff9" +
    "\017\ufff9\020\ufff9\001\002\000\026\002\ufff3\004\ufff3\005" +
    "\ufff3\006\ufff3\010\ufff3\011\ufff3\012\ufff3\016\ufff3\017\ufff3" +
    "\020\ufff3\001\002\000\026\002\uffde\004\uffde\005\uffde\006" +
    "\uffde\010\uffde\011\uffde\012\uffde\016\uffde\017\uffde\020\uffde" +
    "\001\002\000\026\002\ufffb\004\ufffb\005\ufffb\006\ufffb\010" +
    "\ufffb\011\ufffb\012\ufffb\016\ufffb\017\ufffb\020\ufffb\001\002" +
    "\000\026\002\uffe1\004\uffe1\005\uffe1\006\uffe1\010\uffe1\011" +
    "\uffe1\012\uffe1\016\uffe1\017\uffe1\020\uffe1\001\002\000\026" +
    "\002\001\004\011\005\020\006\013\010\005\011\016\012" +
    "\030\016\022\017\025\020\023\001\002\000\026\002\ufff0" +
    "\004\ufff0\005\ufff0\006\ufff0\010\ufff0\011\ufff0\012\ufff0\016" +
    "\ufff0\017\ufff0\020\ufff0\001\002\000\004\013\054\001\002" +
    "\000\004\002\053\001\002\000\004\013\035\001\002\000" +
    "\026\002\ufffc\004\ufffc\005\ufffc\006\ufffc\010\ufffc\011\ufffc" +
    "\012\ufffc\016\ufffc\017\ufffc\020\ufffc\001\002\000\026\002" +
    "\uffec\004\uffec\005\uffec\006\uffec\010\uffec\011\uffec\012\uffec" +
    "\016\uffec\017\uffec\020\uffec\001\002\000\026\002\uffdc\004" +
    "\uffdc\005\uffdc\006\uffdc\010\uffdc\011\uffdc\012\uffdc\016\uffdc" +
    "\017\uffdc\020\uffdc\001\002\000\026\002\ufff8\004\ufff8\005" +
    "\ufff8\006\ufff8\010\ufff8\011\ufff8\012\ufff8\016\ufff8\017\ufff8" +
    "\020\ufff8\001\002\000\026\002\ufff5\004\ufff5\005\ufff5\006" +
    "\ufff5\010\ufff5\011\ufff5\012\ufff5\016\ufff5\017\ufff5\020\ufff5" +
    "\001\002\000\026\002\ufff4\004\ufff4\005\ufff4\006\ufff4\010" +
    "\ufff4\011\ufff4\012\ufff4\016\ufff4\017\ufff4\020\ufff4\001\002" +
    "\000\026\002\ufffd\004\ufffd\005\ufffd\006\ufffd\010\ufffd\011" +
    "\ufffd\012\ufffd\016\ufffd\017\ufffd\020\ufffd\001\002\000\034" +
    "\002\uffef\004\uffef\005\uffef\006\uffef\007\037\010\uffef\011" +
    "\042\012\uffef\014\043\016\uffef\017\uffef\020\uffef\021\041" +
    "\001\002\000\034\002\uffe8\004\uffe8\005\uffe8\006\uffe8\007" +
    "\uffe8\010\uffe8\011\uffe8\012\uffe8\014\uffe8\016\uffe8\017\uffe8" +
    "\020\uffe8\021\uffe8\001\002\000\006\011\051\015\052\001" +
    "\002\000\034\002\uffee\004\uffee\005\uffee\006\uffee\007\037" +
    "\010\uffee\011\042\012\uffee\014\043\016\uffee\017\uffee\020" +
    "\uffee\021\050\001\002\000\026\002\ufff2\004\ufff2\005\ufff2" +
    "\006\ufff2\010\ufff2\011\ufff2\012\ufff2\016\ufff2\017\ufff2\020" +
    "\ufff2\001\002\000\034\002\uffe7\004\uffe7\005\uffe7\006\uffe7" +
    "\007\uffe7\010\uffe7\011\uffe7\012\uffe7\014\uffe7\016\uffe7\017" +
    "\uffe7\020\uffe7\021\uffe7\001\002\000\034\002\uffe6\004\uffe6" +
    "\005\uffe6\006\uffe6\007\044\010\uffe6\011\uffe6\012\uffe6\014" +
    "\uffe6\016\uffe6\017\uffe6\020\uffe6\021\uffe6\001\002\000\006" +
    "\011\045\015\046\001\002\000\034\002\uffe5\004\uffe5\005" +
    "\uffe5\006\uffe5\007\uffe5\010\uffe5\011\uffe5\012\uffe5\014\uffe5" +
    "\016\uffe5\017\uffe5\020\uffe5\021\uffe5\001\002\000\034\002" +
    "\uffe4\004\uffe4\005\uffe4\006\uffe4\007\uffe4\010\uffe4\011\uffe4" +
    "\012\uffe4\014\uffe4\016\uffe4\017\uffe4\020\uffe4\021\uffe4\001" +
    "\002\000\034\002\uffe9\004\uffe9\005\uffe9\006\uffe9\007\uffe9" +
    "\010\uffe9\011\uffe9\012\uffe9\014\uffe9\016\uffe9\017\uffe9\020" +
    "\uffe9\021\uffe9\001\002\000\026\002\ufff1\004\ufff1\005\ufff1" +
    "\006\ufff1\010\ufff1\011\ufff1\012\ufff1\016\ufff1\017\ufff1\020" +
    "\ufff1\001\002\000\034\002\uffe3\004\uffe3\005\uffe3\006\uffe3" +
    "\007\uffe3\010\uffe3\011\uffe3\012\uffe3\014\uffe3\016\uffe3\017" +
    "\uffe3\020\uffe3\021\uffe3\001\002\000\034\002\uffe2\004\uffe2" +
    "\005\uffe2\006\uffe2\007\uffe2\010\uffe2\011\uffe2\012\uffe2\014" +
    "\uffe2\016\uffe2\017\uffe2\020\uffe2\021\uffe2\001\002\000\004" +
    "\002\000\001\002\000\030\002\uffea\004\uffea\005\uffea\006" +
    "\uffea\010\uffea\011\uffea\012\uffea\016\uffea\017\uffea\020\uffea" +
    "\021\055\001\002\000\026\002\uffeb\004\uffeb\005\uffeb\006" +
    "\uffeb\010\uffeb\011\uffeb\012\uffeb\016\uffeb\017\uffeb\020\uffeb" +
    "\001\002\000\026\002\uffff\004\uffff\005\uffff\006\uffff\010" +
    "\uffff\011\uffff\012\uffff\016\uffff\017\uffff\020\uffff\001\002" +
    "" });
  
  /**
   * Like production_table, this hands out the one shared static array.
   */
  public short[][] action_table()
  {
    return _action_table;
  }
  
  /**
   * Reduce (goto) table: after a reduction pops its right-hand side, the base parser looks up the
   * state left on top together with the left-hand nonterminal here to find the state to push.
   */
  private static final short[][] _reduce_table = unpackFromStrings(new String[] {
    "\000\054\000\042\003\023\004\020\005\007\006\033\007" +
    "\005\010\011\011\031\012\006\013\026\014\032\015\014" +
    "\016\025\021\016\022\003\023\013\024\030\001\001\000" +
    "\002\001\001\000\002\001\001\000\002\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\036\005\055\006\033\007\005\010\011\011\031\012\006" +
    "\013\026\014\032\015\014\016\025\021\016\022\003\023" +
    "\013\024\030\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\002\001\001\000\002\001\001\000\002\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001\000\006\017" +
    "\037\020\035\001\001\000\002\001\001\000\002\001\001" +
    "\000\004\020\046\001\001\000\002\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\002\001\001\000\002\001\001\000\002\001\001\000\002" +
    "\001\001\000\002\001\001\000\002\001\001" });
  /**
   * Holds the grammar's semantic actions. It stays null until init_actions runs, so do_action
   * cannot be used before a parse has begun.
   */
  protected CUP$Parser$actions action_obj;
  
  public short[][] reduce_table()
  {
    return _reduce_table;
  }
  
  /**
   * The base parser calls this at the start of each parse, so each parse gets a fresh actions
   * object tied to this parser.
   */
  protected void init_actions()
  {
    this.action_obj = new CUP$Parser$actions(this);
  }
  
  /**
   * Called on each reduction with the production number. The top entries of stack, counted from
   * top, hold the right-hand side symbols, and the returned Symbol takes their place on the stack.
   */
  public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top)
    throws Exception
  {
    return this.action_obj.CUP$Parser$do_action(act_num, parser, stack, top);
  }
  
  /**
   * Parsing begins in state 0 of the action table.
   */
  public int start_state()
  {
    return 0;
  }
  
  /**
   * Index of the start production in the production table, which the tables were generated around.
   */
  public int start_production()
  {
    return 1;
  }
  
  /**
   * Terminal number 0 marks end of input, and the scanner must return it when the text runs out or
   * the parse cannot finish.
   */
  public int EOF_sym()
  {
    return 0;
  }
  
  /**
   * Terminal number 1 is the error symbol the base parser's error recovery works with.
   */
  public int error_sym()
  {
    return 1;
  }
  
  /**
   * Public and replaceable; getParsedObjectsIterator reads its parsedObjs collection, so assigning
   * another listener changes what that method returns.
   */
  public BasicParseListener pl = new BasicParseListener();
  /**
   * Public and replaceable factory set, which nothing in this class reads.
   */
  public ParseFactories pf = new BasicParseFactories();
  /**
   * Off by default; in this class the flag is only stored and returned by its two accessors.
   */
  private boolean traceEnabled = false;
  
  public void setTraceEnabled(boolean traceEnabled)
  {
    this.traceEnabled = traceEnabled;
  }
  
  public boolean isTraceEnabled()
  {
    return this.traceEnabled;
  }
  
  /**
   * Iterates pl.parsedObjs as it stands when called. It should be called after parse returns, and
   * results held by a listener that was later swapped out of pl are no longer reachable here.
   */
  public Iterator getParsedObjectsIterator()
  {
    return this.pl.parsedObjs.iterator();
  }
}
