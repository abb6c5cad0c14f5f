package sk.zallarex.zep.dsigner.xades.utils;

/** Operacny system */
public enum OperatingSystem {
	/** Windows */
	WINDOWS,
	/** Linux */
	LINUX,
	/** MAC OS X */
	MAC,
	/** Iny */
	OTHER,
}
