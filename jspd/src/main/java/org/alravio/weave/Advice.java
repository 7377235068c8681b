/*
 * Holds one advice configuration as public fields. Bit flags given to setEnter, setLeave and
 * setThrow are decoded into per-phase booleans, stored with the class, method and descriptor of
 * each call. A setter overwrites every field of its phase, so a later call replaces an earlier
 * one. setThread records a lookup method and switches opcode to INVOKEVIRTUAL without touching the
 * phase fields.
 */
package org.alravio.weave;

import org.alravio.weave.asm5.MethodVisitor;
import org.alravio.weave.asm5.Opcodes;

public abstract class Advice implements Opcodes {
	
	/**
	 * One bit per flag, combined with |. For example, ID | PARAMOBJ is 0x0021, which sets enterId
	 * and enterParamObj.
	 */
	protected static final int ID           = 0x0001;
	protected static final int THIS         = 0x0002;
    protected static final int PARAMETER    = 0x0004;
    protected static final int FIRST 		= 0x0008;
    protected static final int SECOND       = 0x0010;
    protected static final int PARAMOBJ     = 0x0020;
    protected static final int CONNINFO     = 0x0040;
    protected static final int SQL          = 0x0080;
    protected static final int RETURN       = 0x0100;
	
    /*
     *  Common
     *
     */
    public boolean advice = true;
    public boolean thread = false;
    public boolean redirect = false;
    public boolean stmtCOpen = false;
    public boolean stmtPOpen = false;
    public boolean rsNext = false;

    /*
     *  Enter Advice
     *
     */
    public boolean enterId = false;
    public boolean enterThis = false;
    public boolean enterParam = false;
    public boolean enterFirst = false;
    public boolean enterSecond = false;
    public boolean enterParamObj = false;
    public boolean enterConnInfo = false;
    public boolean enterSql = false;

    /*
     *  Leave Advice
     *
     */
    public boolean leaveThis = false;
    public boolean leaveParam = false;
    public boolean leaveFirst = false;
    public boolean leaveSecond = false;
    public boolean leaveParamObj = false;
    public boolean leaveConnInfo = false;
    public boolean leaveSql = false;
    public boolean leaveReturn = false;

    /*
     *  Throw Advice
     *
     */
    public boolean throwThis = false;
    public boolean throwParam = false;
    public boolean throwFirst = false;
    public boolean throwSecond = false;
    public boolean throwConnInfo = false;
    public boolean throwSql = false;
    public boolean throwReturn = false;

    /**
     * Stays INVOKESTATIC unless setThread runs.
     */
    public int opcode = INVOKESTATIC;
    /**
     * Null until setThread runs. The phase class, method and descriptor fields likewise stay null
     * until their setter runs.
     */
    public String threadClass;
    public String threadMethod;
    public String threadDesc;
    public String enterClass;
    public String enterMethod;
    public String enterDesc;
    public String leaveClass;
    public String leaveMethod;
    public String leaveDesc;
    public String throwClass;
    public String throwMethod;
    public String throwDesc;
    
    /**
     * Thread lookup; advice calls become virtual calls on the thread object
     */
    protected void setThread(String className, String methodName, String methodDesc)
    {
        threadClass = className;
        threadMethod = methodName;
        threadDesc = methodDesc;

        thread = true;
        opcode = INVOKEVIRTUAL;
    }

    /**
     * Enter Advice
     */
    protected void setEnter(String className, String methodName, String methodDesc, int flag)
    {
        enterClass = className;
        enterMethod = methodName;
        enterDesc = methodDesc;
        // Every flag is positive and below the sign bit, so > 0 works as a nonzero test. With
        // 0x0021, 0x0021 & 0x0001 = 1 makes enterId true, and 0x0021 & 0x0002 = 0 makes enterThis
        // false.
        enterId = (flag & ID) > 0 ? true : false;
        enterThis = (flag & THIS) > 0 ? true : false;
        enterParam = (flag & PARAMETER) > 0 ? true : false;
        enterFirst = (flag & FIRST) > 0 ? true : false;
        enterSecond = (flag & SECOND) > 0 ? true : false;
        enterParamObj = (flag & PARAMOBJ) > 0 ? true : false;
        enterConnInfo = (flag & CONNINFO) > 0 ? true : false;
        enterSql = (flag & SQL) > 0 ? true : false;
    }

    /**
     * Leave Advice
     */
    protected void setLeave(String className, String methodName, String methodDesc, int flag)
    {
        leaveClass = className;
        leaveMethod = methodName;
        leaveDesc = methodDesc;
        leaveThis = (flag & THIS) > 0 ? true : false;
        leaveParam = (flag & PARAMETER) > 0 ? true : false;
        leaveFirst = (flag & FIRST) > 0 ? true : false;
        leaveSecond = (flag & SECOND) > 0 ? true : false;
        leaveParamObj = (flag & PARAMOBJ) > 0 ? true : false;
        leaveConnInfo = (flag & CONNINFO) > 0 ? true : false;
        leaveSql = (flag & SQL) > 0 ? true : false;
        leaveReturn = (flag & RETURN) > 0 ? true : false;
    }

    /**
     * Throw Advice
     */
    protected void setThrow(String className, String methodName, String methodDesc, int flag)
    {
        throwClass = className;
        throwMethod = methodName;
        throwDesc = methodDesc;
        throwThis = (flag & THIS) > 0 ? true : false;
        throwParam = (flag & PARAMETER) > 0 ? true : false;
        throwFirst = (flag & FIRST) > 0 ? true : false;
        throwSecond = (flag & SECOND) > 0 ? true : false;
        throwConnInfo = (flag & CONNINFO) > 0 ? true : false;
        throwSql = (flag & SQL) > 0 ? true : false;
        throwReturn = (flag & RETURN) > 0 ? true : false;
    }

    /**
     * Emits a call to System.currentTimeMillis, which leaves a long on the operand stack taking
     * two slots.
     */
    public void getTime(MethodVisitor mv)
    {
        mv.visitMethodInsn(INVOKESTATIC, 
            "java/lang/System", 
            "currentTimeMillis", 
            "()J",
            false
        );
    }

}
