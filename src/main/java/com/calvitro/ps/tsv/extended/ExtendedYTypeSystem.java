package com.calvitro.ps.tsv.extended;

import de.hybris.bootstrap.typesystem.YTypeSystem;

/**
 * The type system that PlatformServiceImpl loads the extensions into.
 */
public class ExtendedYTypeSystem extends YTypeSystem {

	public ExtendedYTypeSystem(final boolean buildMode) {
		super(buildMode);
	}
}
