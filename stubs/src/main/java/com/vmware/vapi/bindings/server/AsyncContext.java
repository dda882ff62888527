package com.vmware.vapi.bindings.server;

/**
 * Stand-in for the vAPI host's AsyncContext, which can't be had here: where a service method hands
 * its result.
 */
public interface AsyncContext<T> {

   void setResult(T result);
}
