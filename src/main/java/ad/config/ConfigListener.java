package ad.config;

/**
 * Receiver of the ad config request; AdConfigCallback reaches the splash screen through it.
 */
public interface ConfigListener {
}
