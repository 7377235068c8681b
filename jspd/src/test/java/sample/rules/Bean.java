/*
 * Session bean whose one working method returns Math.abs of its input, while the four lifecycle
 * callbacks are empty.
 */
package sample.rules;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** An EJB session bean. */
public class Bean implements SessionBean {
	public int process(int x) {
		return Math.abs(x);
	}

	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
