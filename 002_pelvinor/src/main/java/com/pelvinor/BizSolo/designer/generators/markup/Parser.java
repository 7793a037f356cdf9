package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class Parser
  extends lr_parser
{
  public Parser() {}
  
  public Parser(Scanner s)
  {
    super(s);
  }
  
  private static final short[][] _production_table = unpackFromStrings(new String[] { "" });
  
  public short[][] production_table()
  {
    return _production_table;
  }
  
  private static final short[][] _action_table = unpackFromStrings(new String[] { "" });
  
  public short[][] action_table()
  {
    return _action_table;
  }
  
  private static final short[][] _reduce_table = unpackFromStrings(new String[] { "" });
  protected CUP$Parser$actions action_obj;
  
  public short[][] reduce_table()
  {
    return _reduce_table;
  }
  
  protected void init_actions()
  {
    this.action_obj = new CUP$Parser$actions(this);
  }
  
  public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top)
    throws Exception
  {
    return this.action_obj.CUP$Parser$do_action(act_num, parser, stack, top);
  }
  
  public int start_state()
  {
    return 0;
  }
  
  public int start_production()
  {
    return 1;
  }
  
  public int EOF_sym()
  {
    return 0;
  }
  
  public int error_sym()
  {
    return 1;
  }
  
  public BasicParseListener pl = new BasicParseListener();
  public ParseFactories pf = new BasicParseFactories();
  private boolean traceEnabled = false;
  
  public void setTraceEnabled(boolean traceEnabled)
  {
    this.traceEnabled = traceEnabled;
  }
  
  public boolean isTraceEnabled()
  {
    return this.traceEnabled;
  }
  
  public Iterator getParsedObjectsIterator()
  {
    return this.pl.parsedObjs.iterator();
  }
}
