/**
 * The fighter the computer drives: it walks to the hero, strikes when in reach and uses its skill
 * whenever it is ready (soldiers with a cooldown of 1 have none).
 */
final class FoeUnit extends HeroUnit {
    /** 21 + index into SkillMenu.enemyNames */
    int nameIndex = 21;

    FoeUnit(GameCanvas canvas) {
        super(canvas);
    }

    /** Chooses this tick's move while idle or walking. */
    void think() {
        // The foe decides only while idle (0) or walking (1), so its attacks and skills run to
        // their end.
        if (this.action > 1) {
            return;
        }
        float dx = this.target.matrix[3] - this.matrix[3];
        float dz = this.target.matrix[11] - this.matrix[11];
        // The skill needs a cooldownMax above 1, a cooldown of 0 and the hero within 40 in x. The
        // cooldown is refilled before casting.
        if (this.cooldownMax > 1 && this.skillCooldown == 0 && Math.abs(dx) < 40) {
            this.skillCooldown = this.cooldownMax;
            this.canvas.battleField.cast(this, 8);
        } else if (this.inReach()) {
            this.walk(0, 0);
            if (ImageLoader.random(6) == 0) {
                this.setAction(2);
            }
        } else {
            // Dead zones of 12 in x and 2 in z stop the foe from jittering around the hero.
            this.walk(Math.abs(dx) < 12 ? 0 : dx > 0 ? 2 : -2, dz > 2 ? 2 : dz < -2 ? -2 : 0);
        }
    }
}
