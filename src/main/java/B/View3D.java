/*
 * Keeps the 3-D view settings in public fields read through getters; the defaults are perspective
 * off, elevation 15, rotation 20, height and depth ratios 100 and distance 30.
 */
package B;

/** The 3-D view: perspective, elevation, height ratio, rotation, depth ratio and distance (0-240). */
public class View3D {
    public boolean m_bUsePerspective;
    public int m_nElevation = 15;
    public int m_nHeightRatio = 100;
    public int m_nRotation = 20;
    public int m_nDepthRatio = 100;
    public int m_nDistance = 30;

    public boolean doUsePerspective() { return m_bUsePerspective; }
    public int getElevation() { return m_nElevation; }
    public int getHeightRatio() { return m_nHeightRatio; }
    public int getRotation() { return m_nRotation; }
    public int getDepthRatio() { return m_nDepthRatio; }
    public int getDistance() { return m_nDistance; }
}
