/*
 * Hands the CUP LR parser runtime this grammar's production, action and reduce tables, its start
 * state, start production and EOF and error symbol numbers. Each reduction is routed to a
 * CUP$Parser$actions object, and results are read back from the parse listener's parsedObjs
 * collection.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class Parser extends lr_parser {

	/** Constructor */
	public Parser() {
		super();
	}

	/** Constructor which sets the default scanner. */
	public Parser(Scanner s) {
		super(s);
	}

	/**
	 * The tables are static, so every Parser instance shares the same copies.
	 */
	protected final static short _production_table[][] = unpackFromStrings(new String[] { "" });

	public short[][] production_table() {
		return _production_table;
	}

	protected final static short _action_table[][] = unpackFromStrings(new String[] { "" });

	public short[][] action_table() {
		return _action_table;
	}

	protected final static short _reduce_table[][] = unpackFromStrings(new String[] { "" });
	protected CUP$Parser$actions action_obj;

	public short[][] reduce_table() {
		return _reduce_table;
	}

	protected void init_actions() {
		action_obj = new CUP$Parser$actions(this);
	}

	/**
	 * The lr_parser driver calls this on each reduction. It relies on init_actions having already
	 * created action_obj.
	 */
	public Symbol do_action(int actionNumber, lr_parser parser, Stack stack, int top) throws Exception {
		return action_obj.CUP$Parser$do_action(actionNumber, parser, stack, top);
	}

	public int start_state() {
		return 0;
	}

	public int start_production() {
		return 1;
	}

	public int EOF_sym() {
		return 0;
	}

	public int error_sym() {
		return 1;
	}

	/**
	 * These are public per-instance fields, so callers can replace them before parsing.
	 */
	public BasicParseListener pl = new BasicParseListener();
	public ParseFactories pf = new BasicParseFactories();
	private boolean traceEnabled = false;

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	/**
	 * Reads whatever pl currently holds, so replacing pl changes which parsed objects are
	 * returned.
	 */
	public Iterator getParsedObjectsIterator() {
		return pl.parsedObjs.iterator();
	}
}
