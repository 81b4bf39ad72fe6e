// Plain stand-in for software.bernie.geckolib.util.GeckoLibUtil, written for this project.
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
