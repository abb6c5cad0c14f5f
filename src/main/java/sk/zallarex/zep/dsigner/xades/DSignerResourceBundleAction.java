package sk.zallarex.zep.dsigner.xades;

import java.security.PrivilegedAction;

import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Privileged action for registering the resource bundle for Swing messages.
 */
class DSignerResourceBundleAction implements PrivilegedAction<Object> {

    /**
     * Runs the registration on the Swing event thread and waits for it, so it is done before this
     * action returns.
     */
    @Override
    public Object run() {
        DSignerUtils.swingInvokeAndWait(new DSignerResourceBundleRunnable(this));
        return null;
    }

}
