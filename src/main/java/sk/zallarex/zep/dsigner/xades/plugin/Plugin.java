package sk.zallarex.zep.dsigner.xades.plugin;

/**
 * Marker of a plugin for the non-baseline signer; loadPlugins accepts only Plugin classes when
 * isBaseline is false (the baseline counterpart is BpPlugin).
 */
public interface Plugin extends IPlugin {
}
