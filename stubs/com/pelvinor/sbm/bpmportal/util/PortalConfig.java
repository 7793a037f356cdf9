// Stand-in for the BPM portal's configuration: the switches the BizSolo pages read, from bpmportal.conf.
package com.pelvinor.sbm.bpmportal.util;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.util.Properties;

public class PortalConfig {

    private static final PortalConfig SELF = new PortalConfig();

    private volatile Config config;

    private PortalConfig() {
    }

    public static PortalConfig self() {
        return SELF;
    }

    /** The configuration, read from bpmportal.conf when first asked for. */
    public Config getConfig() {
        if (config == null)
            config = new Config(SBMConf.BPMPORATAL_CONF);
        return config;
    }

    /** Values of bpmportal.conf: bpmportal.workitem.name.label, bpmportal.post.sensitive.parameters (both false by default), bpmportal.document.maxsize (bytes, 10 MB by default). */
    public static class Config {

        private final boolean workitemNameLabel;
        private final boolean postSensitiveParameters;
        private final int maxDocSize;

        Config(Properties p) {
            workitemNameLabel = Boolean.parseBoolean(p.getProperty("bpmportal.workitem.name.label", "false").trim());
            postSensitiveParameters = Boolean.parseBoolean(p.getProperty("bpmportal.post.sensitive.parameters", "false").trim());
            maxDocSize = Integer.parseInt(p.getProperty("bpmportal.document.maxsize", "10485760").trim());
        }

        public boolean isWorkitemNameLabel() {
            return workitemNameLabel;
        }

        public boolean isPostSensitiveParametersEnabled() {
            return postSensitiveParameters;
        }

        public int getMaxDocSize() {
            return maxDocSize;
        }
    }
}
