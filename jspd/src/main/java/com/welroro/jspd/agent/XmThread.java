/*
 * Tracks one application thread's traced transaction. Service, EJB, application and loop entry
 * hooks raise a nesting counter, and the outermost entry that finds the thread inactive opens a
 * transaction through enterThread. The matching leave or throw hook closes it through leaveThread
 * once the counter falls below its starting value. Between those points, method hooks push and pop
 * entries on a ThreadMtdStack, and _active gates most hooks. External calls are counted in _xX so
 * that only the outermost one is recorded. Each instance owns a slot in XmThreadFactory whose
 * active flag it sets and clears.
 */
package com.welroro.jspd.agent;

import com.welroro.IThread;
import com.welroro.jspd.XmCommon;
import com.welroro.jspd.XmConst;
import com.welroro.jspd.XmDebug;
import com.welroro.jspd.XmImxSys;
import com.welroro.jspd.XmLog;
import com.welroro.jspd.XmReflect;
import com.welroro.jspd.XmUtil;
import com.welroro.jspd.buffer.RegistryMtd;
import com.welroro.jspd.buffer.ThreadMtdStack;
import com.welroro.jspd.config.XmProperties;
import com.welroro.jspd.config.XmXTransaction;
import com.welroro.jspd.state.XmActiveState;
import com.welroro.jspd.state.XmStreamState;
import com.welroro.jspd.state.XmTxnState;
import com.welroro.jspd.state.XmXInfo;
import com.welroro.jspd.x.XmXAddr;
import com.welroro.weave.http.XmHttpRequest;
import com.welroro.weave.http.XmHttpResponse;
import com.welroro.weave.http.XmHttpSession;

import java.io.IOException;
import java.net.Socket;

public class XmThread implements IThread {
	public long _tid;
	public long _thrdId;
	private Thread _thread;
	public byte _thrdState;
	private boolean _init;
	public boolean _active;
	/**
	 * Slot index in XmThreadFactory's arrays, used to flip this thread's active flag there.
	 */
	private int _activeIndex;
	/**
	 * Method id and parameters saved by the enterAPPService call that opened a transaction, reused
	 * by enterAPPXLoop.
	 */
	private int _appxIndex;
	private Object[] _appxParam;
	/**
	 * Creation time, read by the isAlive fallback.
	 */
	private long _aliveTime;
	/**
	 * Current nesting depth of service hooks: every enter hook raises it and every leave or throw
	 * hook lowers it, whether or not a transaction is open.
	 */
	private int _serviceCount;
	/**
	 * Depth recorded when the transaction opened; it closes when _serviceCount drops below this.
	 * Example: outer enterService gives 1 and snapshots 1, nested gives 2, inner leave gives 1
	 * (not below 1), outer leave gives 0 and closes.
	 */
	private int _transactionCount;
	private ThreadMtdStack _mtd;
	private XmTxnState _txn;
	private boolean _redirect;
	private XmHttpRequest _req;
	private XmHttpResponse _res;
	public long _xSeq;
	/**
	 * Nesting depth of external calls; only the step from 0 to 1 and back to 0 records a method.
	 */
	private short _xX;
	public XmXInfo _xP;
	public XmXInfo _xC;
	public XmXInfo _xM;
	public XmXInfo _xPO;
	public XmXInfo _xCO;
	public String httpURL;

	public XmThread(int activeIndex) {
		// Exceptions are swallowed, so construction never throws to the caller; _thrdId stays -1
		// until the first transaction records the id.
		try {
			_activeIndex = activeIndex;
			_aliveTime = System.currentTimeMillis();
			_serviceCount = 0;
			_transactionCount = 0;
			_tid = 1L;
			_thrdId = -1L;
			_thread = Thread.currentThread();
			_thrdState = 1;
			init();
		} catch (Throwable t) {
		}
	}

	/**
	 * Resets per-transaction flags and draws a fresh _xSeq; runs at construction and at the start
	 * of every transaction.
	 */
	private synchronized void init() {
		_init = true;
		_active = false;
		_xSeq = XmSequenceX.next();
		_xX = 0;
	}

	/**
	 * Records the thread id only while it is still -1, and lazily creates the method stack and
	 * transaction state, which later transactions on this thread reuse.
	 */
	private synchronized void enterTxn() {
		init();
		try {
			if (_thrdId == -1L) {
				_thrdId = Thread.currentThread().getId();
			}
		} catch (Throwable e) {
			XmLog.print("Thread enterTxn", e);
		}
		if (_mtd == null)
			_mtd = new ThreadMtdStack();
		if (_txn == null)
			_txn = new XmTxnState();
	}

	/**
	 * Drops request, response and call references at the end of a transaction; the method stack
	 * and transaction state are kept.
	 */
	private synchronized void leaveTxn() {
		_redirect = false;
		_req = null;
		_res = null;
		_xX = 0;
		_xP = null;
		_xC = null;
		_xM = null;
		_xPO = null;
		_xCO = null;
	}

	public boolean active() {
		return _active;
	}

	public long tid() {
		return _tid;
	}

	public int regMtdIndex(String className, String methodName) {
		return RegistryMtd.getIndex(className, methodName, 1 << 16);
	}

	public String getCookieValue(XmHttpRequest req, String name) {
		return XmReflect.Cookie_getValue(req, name);
	}

	public synchronized boolean isRedirect() {
		return _redirect;
	}

	/**
	 * The transaction name comes from the first parameter and the request when an HTTP request is
	 * present, otherwise from the method id and parameters; checkReject runs before any exclusion
	 * test.
	 */
	public synchronized void enterThread(int methodId, Object[] param) throws IOException {
		System.out.println("XYZ Thread.enterThread");
		_redirect = false;
		String txnName = null;
		XmHttpRequest req = XmUtil.getHttpRequest(param);
		XmHttpResponse res = XmUtil.getHttpResponse(param);
		if (req != null) {
			txnName = XmXTransaction.getName(param[0], req);
		} else {
			txnName = XmXTransaction.getName(methodId, param);
		}
		XmControl.checkReject(txnName);
		if (req != null) {
			// Excluded services return before any state changes, so _active stays false and the
			// later leave hooks do nothing; with RESP_HTML_TID set, an empty _xm_tid_1_ cookie
			// with path / is added.
			if (XmProperties.isExcludeService(txnName)) {
				if (XmProperties.RESP_HTML_TID) {
					XmReflect.Response_addCookie(req, res, "_xm_tid_1_", "", "/", 0);
				}
				return;
			} else if ((XmProperties.REDIRECT_URL != null) && (XmProperties.REDIRECT_URL.endsWith(txnName))) {
				return;
			}
			_req = req;
			_res = res;
		} else {
			_req = null;
			_res = null;
		}
		// The factory flag and _active are set only after the transaction state and stack are
		// entered; if any step throws, it is logged and _active stays false, so nothing is
		// recorded.
		try {
			enterTxn();
			// The caller has already raised _serviceCount, so this snapshot includes the current
			// call.
			_transactionCount = _serviceCount;
			this._tid = XmSequence.next();
			_txn.enterTxn(this, _req);
			_mtd.enterTxn(_txn);
			XmThreadFactory.setActive(_activeIndex);
			_active = true;
			XmActiveState.setActivate();
		} catch (Throwable t) {
			XmLog.print("Thread enterThread", t);
		}
	}

	/**
	 * The thread is marked inactive before the transaction state and stack are closed; every
	 * failure, including an interrupted APP_SLEEP pause, is only logged.
	 */
	public synchronized void leaveThread(Object[] param, Object err) throws IOException {
		try {
			if (XmDebug.TRACE())
				XmXTransaction.trace(_req);
			XmActiveState.setDeactivate();
			_active = false;
			XmThreadFactory.setDeactive(_activeIndex);
			_txn.leaveTxn(_req, _res, err);
			_mtd.leaveTxn(err, _txn);
			leaveTxn();
			if (XmProperties.APP_SLEEP > 0)
				Thread.sleep(XmProperties.APP_SLEEP);
		} catch (Throwable t) {
			XmLog.print("Thread leaveThread", t);
		}
	}

	/**
	 * Only calls carrying an HTTP request open a transaction here; other calls still count toward
	 * the depth.
	 */
	public synchronized void enterService(int methodId, Object[] param) throws IOException {
		System.out.println("XYZ Thread.enterService");
		_serviceCount += 1;
		if ((!_active) && (XmUtil.getHttpRequest(param) != null))
			enterThread(methodId, param);
	}

	public synchronized void leaveService(Object[] param) throws IOException {
		_serviceCount -= 1;

		// Read before leaveThread, which clears both, so the redirect can still be sent after the
		// transaction closes.
		XmHttpResponse res = _res;
		boolean redirect = _redirect;

		if ((_active) && (_transactionCount > _serviceCount))
			leaveThread(param, null);
		if ((redirect) && (res != null) && (XmProperties.REDIRECT_URL != null))
			res.sendRedirect(XmProperties.REDIRECT_URL);
	}

	public synchronized void throwService(Object err) throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount))
			leaveThread(null, err);
	}

	/**
	 * An outermost EJB call opens a transaction; a nested one is pushed as a method, and the EJB
	 * leave and throw hooks pop it in that nested case.
	 */
	public synchronized void enterEJBService(int methodId, Object[] param) throws IOException {
		_serviceCount += 1;
		if (!_active) {
			enterThread(methodId, param);
		} else {
			enterMethodX(methodId);
		}
	}

	public synchronized void leaveEJBService(Object[] param) throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount))
			leaveThread(param, null);
		else
			leaveMethod();
	}

	public synchronized void throwEJBService(Object err) throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount))
			leaveThread(null, err);
		else
			throwMethod(err);
	}

	public synchronized void enterAPPService(int methodId, Object[] param) throws IOException {
		enterAPPService(methodId, param, 0L);
	}

	/**
	 * Unlike the EJB variant, the method is pushed even for the outermost call, right after
	 * enterThread, so the leave hook must pop it before closing.
	 */
	public synchronized void enterAPPService(int methodId, Object[] param, long elapsed) throws IOException {
		_serviceCount += 1;
		if (!_active) {
			_appxIndex = methodId;
			_appxParam = param;
			enterThread(methodId, param);
		}
		enterMethodX(methodId);
	}

	public synchronized void leaveAPPService(Object[] param) throws IOException {
		leaveAPPService(param, 0L);
	}

	/**
	 * The method is popped before leaveThread because leaveThread clears _active, after which
	 * leaveMethod does nothing.
	 */
	public synchronized void leaveAPPService(Object[] param, long elapsed) throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount)) {
			leaveMethod();
			leaveThread(param, null);
			_appxParam = null;
		} else
			leaveMethod();
	}

	public synchronized void throwAPPService(Object err) throws IOException {
		throwAPPService(err, 0L);
	}

	/**
	 * Same order as leaveAPPService, with the error passed to both the method and the transaction;
	 * _appxParam is cleared only when the transaction closes.
	 */
	public synchronized void throwAPPService(Object err, long elapsed) throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount)) {
			throwMethod(err);
			leaveThread(null, err);
			_appxParam = null;
		} else
			throwMethod(err);
	}

	/**
	 * Counts toward the same depth as the service hooks and, when no transaction is open, opens
	 * one with the saved application method id and parameters.
	 */
	public synchronized void enterAPPXLoop() throws IOException {
		_serviceCount += 1;
		if (!_active)
			enterThread(_appxIndex, _appxParam);
	}

	public synchronized void leaveAPPXLoop() throws IOException {
		_serviceCount -= 1;
		if ((_active) && (_transactionCount > _serviceCount))
			leaveThread(_appxParam, null);
	}

	public synchronized void leavePostData(Object[] param) throws IOException {
	}

	public synchronized void leaveTemp(Object[] param) throws IOException {
	}

	public synchronized void enterTxn(Object id) throws IOException {
	}

	/**
	 * A slot is reusable only when this returns false; a thread in XmThreadState.NEW also counts
	 * as alive when XmCommon.JDK is at least JDK_VER15, and any exception answers true, so the
	 * slot is kept.
	 */
	public boolean isAlive() {
		try {
			if (_thread.isAlive()) {
				return true;
			}
			if (XmCommon.JDK >= XmConst.JDK_VER15) {
				if (XmThreadState.getState(_thread) == XmThreadState.NEW)
					return true;
				return false;
			}
			// without Thread.State, treat the thread as alive for 10 seconds after creation
			return XmImxSys.getTime() - this._aliveTime < 10000L;
		} catch (Throwable t) {
		}
		return true;
	}

	public synchronized boolean isInit() {
		return _init;
	}

	public synchronized void isInit(boolean init) {
		this._init = init;
	}

	/**
	 * setFile(mode) runs for every file event; only with an open transaction and a tracked file
	 * mode is an entry recorded via enterLeave with the id returned for the path.
	 */
	public synchronized void fInfo(byte mode, String filePath) {
		XmStreamState.setFile(mode);
		if ((_active) && (XmStreamState.isFileMtd(mode))) {
			int methodId = XmStreamState.setFile(mode, filePath);
			_mtd.enterLeave(methodId);
		}
	}

	/**
	 * xP.iC acts as an open flag, so a repeated SO_O on an open xP or SO_C on a closed one is not
	 * counted again; this runs whether or not a transaction is open.
	 */
	public synchronized void sInfo(byte mode, XmXInfo xP) {
		if ((mode == XmConst.SO_O) && (!xP.iC)) {
			xP.iC = true;
			XmStreamState.setSocket(mode);
		}
		if ((mode == XmConst.SO_C) && (xP.iC)) {
			xP.iC = false;
			XmStreamState.setSocket(mode);
		}
	}

	/**
	 * Resolves the address on xP before checking the mode, then records tracked socket methods on
	 * the stack.
	 */
	public synchronized void sInfo(byte mode, Socket socket, XmXInfo xP) {
		if (_active) {
			XmXAddr.xAddr(xP);
			if (XmStreamState.isSocketMtd(mode)) {
				int methodId = XmStreamState.setSocket(mode, xP);
				_mtd.enterLeave(methodId);
			}
		}
	}

	public synchronized void xInfo(byte mode, XmXInfo xP) {
	}

	public synchronized void xEnterCall(Object xP, long spn) throws IOException {
		enterHttpCall(0, new Object[] { xP });
	}

	public synchronized void xLeaveCall(Object xP, long spn) throws IOException {
		leaveXCall(new Object[] { xP });
	}

	public synchronized void xRequests(Object req) throws IOException {
		enterHttpRequest(new Object[] { req });
	}

	public void enterMethod(int methodId) {
		enterMethod(methodId, 0L);
	}

	/**
	 * _active is cleared during the stack call so any hook re-entered from inside it sees no open
	 * transaction and returns at once; finally restores it even when the call throws.
	 */
	public void enterMethod(int methodId, long execId) {
		if (_active) {
			try {
				_active = false;
				_mtd.enter(true, methodId);
			} catch (Throwable t) {
				XmLog.print("Thread enterMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void enterMethodX(int methodId) {
		if (_active) {
			try {
				_active = false;
				_mtd.enter(false, methodId);
			} catch (Throwable t) {
				XmLog.print("Thread enterMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void enterMethodX(int methodId, byte mode) {
		if (_active) {
			try {
				_active = false;
				_mtd.enter(false, methodId, mode);
			} catch (Throwable t) {
				XmLog.print("Thread enterMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void leaveMethod() {
		leaveMethod(0L);
	}

	public void leaveMethod(long execId) {
		if (_active) {
			try {
				_active = false;
				_mtd.leave(null, null);
			} catch (Throwable t) {
				XmLog.print("Thread leaveMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void leaveMethod(Object xP) {
		if (_active) {
			try {
				_active = false;
				_mtd.leave(xP, null);
			} catch (Throwable t) {
				XmLog.print("Thread leaveMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void throwMethod(Object err) {
		throwMethod(err, 0L);
	}

	/**
	 * Pops the current method with the error attached.
	 */
	public void throwMethod(Object err, long execId) {
		if (_active) {
			try {
				_active = false;
				_mtd.leave(null, err);
			} catch (Throwable t) {
				XmLog.print("Thread throwMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	public void throwMethod(Object err, int cursorId) {
		if (_active) {
			try {
				_active = false;
				_mtd.leave(null, err);
			} catch (Throwable t) {
				XmLog.print("Thread throwMethod", t);
			} finally {
				_active = true;
			}
		}
	}

	/**
	 * HTTP calls always use mode HT and a null parameter array and go through the counted
	 * enterXCall.
	 */
	public synchronized void enterHttpCall(int methodId, Object[] param) {
		if (_active)
			enterXCall(methodId, null, XmConst.HT);
	}

	/**
	 * Keeps the last reported value, overwritten on each call and not cleared by leaveTxn; xM must
	 * be a String.
	 */
	public synchronized void leaveHttpURL(Object xM) {
		httpURL = ((String) xM);
	}

	public synchronized void enterHttpRequest(Object[] xP) {
	}

	/**
	 * _xX rises even when inactive, so enter and leave must stay paired. Example: enter, enter,
	 * leave, leave gives 1, 2, 1, 0 and records one enter and one leave.
	 */
	public synchronized void enterXCall(int methodId, Object[] param, byte mode) {
		_xX++;
		if ((_xX == 1) && (_active))
			enterMethodX(methodId, mode);
	}

	/**
	 * The mode comes from the class name of param[0]: tmax.webt gives TM, weblogic.wtc gives TX,
	 * com.sap gives SA, others NC. Nothing is counted when inactive, and param[0] must be
	 * non-null.
	 */
	public synchronized void enterXCall(int methodId, Object[] param) {
		if (_active) {
			String pkg = param[0].getClass().getName();
			if (pkg.startsWith("tmax.webt")) {
				enterXCall(methodId, param, XmConst.TM);
			} else if (pkg.startsWith("weblogic.wtc")) {
				enterXCall(methodId, param, XmConst.TX);
			} else if (pkg.startsWith("com.sap")) {
				enterXCall(methodId, param, XmConst.SA);
			} else
				enterXCall(methodId, param, XmConst.NC);
		}
	}

	/**
	 * Pops only when the count returns to 0; an unmatched leave drives _xX below 0, so later calls
	 * do not reach 1 until init or leaveTxn resets it.
	 */
	public synchronized void leaveXCall(Object[] param) {
		_xX--;
		if ((_xX == 0) && (_active))
			leaveMethod();
	}

	public synchronized void throwXCall(Object err) {
		_xX--;
		if ((_xX == 0) && (_active))
			throwMethod(err);
	}

	public synchronized void enterXOutbound(Object[] param) {
		if (XmDebug.DEBUG())
			XmLog.print("Thread enterXOutbound: " + "active=" + _active + " " + "rmi=" + XmProperties.RT_RMI + " "
					+ "xpo=" + _xPO);
	}

	public synchronized void leaveXOutbound(Object[] param) {
	}

	public synchronized void leaveXReply(Object[] param) {
	}

	public synchronized void leaveXInbound(Object[] param) {
	}

	public synchronized void sessionCreate(XmHttpSession session) {
	}

	public synchronized void sessionRemove(XmHttpSession session) {
	}

	/**
	 * Hands the parameters to the method stack only while a transaction is open.
	 */
	public synchronized void setParamMethod(Object[] param) {
		if (_active)
			_mtd.setParamMethod(param);
	}
}
