/*
 * Turns master-dictionary usages into descriptors, given a map from string keys to lists of raw
 * byte arrays, and exposes a usage name map.
 */
package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

import com.meldevo.lib.microlink.Usage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes usage descriptors from the master dictionary.
 */
public interface IUsageDescriptorFactory
{
    Map<String, String> getUsageNamemap();

    IUsageDescriptor createUsageDescriptor(Usage usage, HashMap<String, ArrayList<char[]>> sizeValuesMap);
}
