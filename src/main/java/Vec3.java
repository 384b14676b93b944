public final class Vec3 {
    static {
        new Vec3(1f, 0, 0);
        new Vec3(0, 1f, 0);
        new Vec3(0, 0, 1f);
        new Vec3(0, 0, 0);
    }

    /**
     * Public and mutable. Changing a vector that is used as a hash key changes its equals and
     * hashCode results.
     */
    public float
        x, y, z;

    /**
     * Creates a vector with xyz coordinates on the specified floats.
     */
    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String toString() {
        return "( " + x + ", " + y + ", " + z + " )";
    }

    /**
     * Calculates the distance to another vector.
     * 
     * <p>The distance is calculated using the 2D pythagorean theorem on the x and y
     * components of the vector, the z components is not effeced.
     * 
     */
    public float distanceTo(Vec3 other) {
        // z is ignored. For example, (0,0,5) to (3,4,0) gives 5.
        float dx = this.x - other.x;
        float dy = this.y - other.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Compares the X, Y and Z components.
     */
    public boolean equals(Object o) {
        if (o instanceof Vec3) {
            Vec3 other = (Vec3) o;
            // Float comparison treats 0 and -0 as equal. A vector holding NaN is not equal to
            // itself.
            return other.x == this.x && other.y == this.y && other.z == this.z;
        }
        return false;
    }

    /**
     * Hash code of the X, Y and Z components, equal for equal vectors: adding zero turns -0 into 0.
     */
    public int hashCode() {
        return (Float.floatToIntBits(x + 0f) * 31 + Float.floatToIntBits(y + 0f)) * 31 + Float.floatToIntBits(z + 0f);
    }
}
