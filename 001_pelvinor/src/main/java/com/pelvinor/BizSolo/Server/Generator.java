package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

/**
 * Generates the pages of an application using the builder matching the application type.
 */
public class Generator {
    /**
     * Runs the builder for the application of the given status; failures are logged and added as error messages.
     */
	public static GeneratorStatus generate(GeneratorStatus status) {
    	Builder builder = createBuilder(status);
		try {
            status = builder.generate(status);
        } catch (Exception e) {
        	Log.log("Builder failed to generate the requested page(s)", e, 4);
			// When the builder throws, the original status object is returned with the exception
			// message added. That message may be null.
			status.addErrorMessage(e.getMessage());
		}
		return status;
	}

	private static Builder createBuilder(GeneratorStatus status){
		Builder builder = null;
		// Matching is case-insensitive. Every other type, including null, gets the WebApp builder.
		if ("BIZLOGIC".equalsIgnoreCase(status.getApplication().getType())){
			builder = new BizSiteJSPBuilder();
		}
		else{
			builder = new WebAppJSPBuilder();
		}
		return builder;
	}
}
