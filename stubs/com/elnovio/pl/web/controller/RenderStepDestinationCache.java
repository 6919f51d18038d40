// Stand-in for the platform's per-request cache of the destinations found while rendering.
package com.elnovio.pl.web.controller;

public class RenderStepDestinationCache {
}
