/*
 * Methods with distinct call shapes for advice rules to match. All of them update or read the
 * shared counter done: run chains call and http, loop walks an iterator, and nest calls step, url
 * and work in that order.
 */
package sample.rules;

import com.welroro.jspd.XmCommon;
import com.welroro.weave.http.XmHttpSession;

import java.util.Iterator;
import java.util.List;

/** Methods that jspd.advice in WeavingRulesTest gives explicit advice. */
public class Job {
	public int done;

	public void run() {
		done += call().length();
		http();
	}

	public void loop(List items) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			// Each item adds 1 whatever its hash, but next().hashCode() still runs, so a null item
			// throws NullPointerException.
			done += it.next().hashCode() > 0 ? 1 : 1;
		}
	}

	public void reject() {
		done++;
	}

	public String call() {
		return String.valueOf(done);
	}

	public void http() {
		done = Math.max(done, 1);
	}

	public void post(String data) {
		done += data.length();
	}

	public XmHttpSession session() {
		return new Session();
	}

	public String task1() {
		return call();
	}

	public void nest() {
		step();
		done += url().length();
		work();
	}

	public void step() {
		done++;
	}

	public String url() {
		return "http://h/x";
	}

	public void work() {
		done += String.valueOf(done).length();
	}

	public void files() {
		// The same path is reported twice with type 3 and once with type 4; XmCommon.fInfo drops
		// all three while its AGENT is null.
		XmCommon.fInfo((byte) 3, "/data/in.txt");
		XmCommon.fInfo((byte) 3, "/data/in.txt");
		XmCommon.fInfo((byte) 4, "/data/in.txt");
	}
}
