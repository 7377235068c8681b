/*
 * One link to a successor Label, chained through next; info holds its kind.
 */
package org.alravio.weave.asm5;

class Edge {

	static final int NORMAL = 0;

	static final int EXCEPTION = Integer.MAX_VALUE;

	int info;

	Label successor;

	Edge next;

}
