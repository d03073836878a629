// Stand-in for the AChartEngine library (not served on Maven Central): point styles the project names.
package org.achartengine.chart;

/**
 * Only POINT exists here, while AChartEngine's PointStyle also defines X, CIRCLE, TRIANGLE, SQUARE
 * and DIAMOND.
 */
public enum PointStyle { POINT }
