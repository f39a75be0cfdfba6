package com.branoro.serviceno.rest;

import com.branoro.map.sdk.rest.result.Result;
import com.branoro.serviceno.info.ServiceInfo;

import java.util.List;

/**
 * Posted with the services found by a name search; empty on failure.
 */
public class ServiceSearchResult extends Result<List<ServiceInfo>> {
}
