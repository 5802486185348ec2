/*
 * Receives remote calls for the JVM factory, maps each call to an operation number, reads any
 * arguments from the call's input stream, invokes the matching JVMFactory method and opens an
 * empty result stream to acknowledge the void return. Numbers 0 and 1 correspond to ping and
 * registerJVM.
 */
package com.syveza.ajaxswing.core;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/** RMI skeleton dispatching remote calls to JVMFactory */
public final class JVMFactory_Skel implements Skeleton {

    /**
     * The array order defines the operation numbers used by dispatch; getOperations hands out a
     * copy, so changing the returned array leaves this one intact.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void ping()"),
        new Operation("void registerJVM(java.lang.String, com.syveza.ajaxswing.core.JVMProcessRemote)")
    };

    /**
     * Reads the call arguments, invokes the factory method and writes the result.
     */

    public void dispatch(Remote obj, RemoteCall theCall, int opnum, long hash)
    throws Exception {
        // A negative opnum means the caller named the method by hash instead of by index; each
        // known hash becomes its index and any other hash is rejected.
        if (opnum < 0) {
            if (hash == 5866401369815527589L) {
                opnum = 0;
            } else if (hash == -3248162426754369853L) {
                opnum = 1;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else {
            // When an index is given, the call is accepted only if it carries this skeleton's
            // interface hash.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }


        JVMFactory server = (JVMFactory) obj;
        switch (opnum) {
            case 0: // ping()
            {
                // impl
                theCall.releaseInputStream();
                server.ping();
                try{
                    theCall.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            case 1: // registerJVM(String, JVMProcessRemote)
            {
                // params
                String param$1;
                JVMProcessRemote param$2;

                // read params
                try {
                    ObjectInput in = theCall.getInputStream();                 
                    param$1 = (String) in.readObject();
                    param$2 = (JVMProcessRemote) in.readObject();
                    
                }catch (IOException e){
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Releasing in finally frees the input stream whether or not argument reading
                    // fails, and before the factory method runs.
                    theCall.releaseInputStream();
                }

                // impl
                // void registerJVM(String, JVMProcessRemote)
                server.registerJVM(param$1, param$2);

                // return data
                try{
                    // Passing true signals a normal return; nothing follows because registerJVM is
                    // void.
                    theCall.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }

            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations() {
        return (Operation[]) operations.clone();
    }

    private static final long interfaceHash = -8676002522743696252L;
}
