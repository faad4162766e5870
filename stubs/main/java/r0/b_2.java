/*
 * Stand-in for the handler that DelegationService installs, from an androidbrowserhelper module
 * that is not served; the app calls nothing on it.
 */
package r0;

public class b_2 {
}
