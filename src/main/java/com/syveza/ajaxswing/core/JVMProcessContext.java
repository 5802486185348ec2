package com.syveza.ajaxswing.core;

/** Server-side representation of a remote JVM manager process directly mapped to a real JVM.
 * It is expected that the JVM process stubs
 * will stick around for a long time unless we encounter communication failure */
public class JVMProcessContext {
    /**
     * Set by JVMFactory.registerJVM. Contexts have no equals override, so the list contains and
     * remove calls in JVMFactory match by identity.
     */
    public JVMProcessRemote jvmProcess;
    /** The number of client agents currently running in this JVM.
     * After crash this counter can stay greater than 0 */
    public int clientsCount;
    /** The cumulative number of client agents executed in this JVM.
     * We may need to retire JVM process after some number of client created, to compensate
     * possible memory leaks.
     * We do not prevent the last success agent from executing but we can eliminate possible future
     * executions for a given JVM.
     */
    public int clientsExecuted;
    /** When we launch a new agent process there is a period of time when clientCount for that JVM==0
     * so we would launch too many JVMs. */
    public boolean clientInitializing;
    /**
     * This is introduced to be able to match the JVM and customer locales. If the locale for this JVM is non-null
     * and it is different from a new request we just skip
     */
    public String locale;
}
