/**
 * Type descriptor with a category derived from its type and four bounds read from a data record.
 */
public final class TileType {
    public short type;
    public byte category;
    public short left;
    public short top;
    public short right;
    public short bottom;

    /**
     * Order matters: the category and registration come from the type, then the bounds are read
     * from the given record.
     */
    public TileType(short type, int record) {
        this.type = type;
        this.applyTypeRules();
        this.initBounds(record);
    }


    // initialisation

    private void applyTypeRules() {
        switch (type) {
            case 0:
                category = 1;
                break;
            case 1:
                category = 2;
                break;
            case 3:
                category = 1;
                break;
            case 5:
                category = 1;
                break;
            case 7:
                category = 1;
                break;
            case 10:
                category = 0;
                break;
            case 8:
                category = 1;
                break;
            case 6:
            case 11:
                category = 1;
                break;
            case 2:
                category = 1;
                break;
            case 9:
                category = 0;
                break;
            case 4:
                category = 1;
                break;
        }
        // Every type is registered, including values with no case, which leave category at 0.
        Game.registerType(type);
    }

    /**
     * Each bound is read from its own line, in the order left, top, right, bottom.
     */
    private void initBounds(int record) {
        Assets.openRecord(record);

        Assets.readLine();
        Assets.trimLine();
        this.left = Assets.parseShort(Assets.line);

        Assets.readLine();
        Assets.trimLine();
        this.top = Assets.parseShort(Assets.line);

        Assets.readLine();
        Assets.trimLine();
        this.right = Assets.parseShort(Assets.line);

        Assets.readLine();
        Assets.trimLine();
        this.bottom = Assets.parseShort(Assets.line);
    }
}
