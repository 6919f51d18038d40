// Stand-in for the platform's default service init, which the registry names when nothing else is set up.
package gw.config;

public class DefaultCommonsServiceKernelInit {
}
