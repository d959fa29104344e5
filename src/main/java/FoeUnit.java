/**
 * The fighter the computer drives. (SKELETON: battle helper fills in.)
 */
final class FoeUnit extends HeroUnit {
    /** 21 + index into SkillMenu.enemyNames */
    int nameIndex = 21;

    FoeUnit(GameCanvas canvas) {
        super(canvas);
    }
}
