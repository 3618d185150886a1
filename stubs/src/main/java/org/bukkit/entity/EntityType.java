/* Stand-in for the Paper server API; standinKinds() is stand-in only (the interfaces of its entities). */
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(Mob.class, Enemy.class),
    WITHER(Mob.class, Enemy.class),
    ENDER_DRAGON(Mob.class, Enemy.class),
    COW(Animals.class),
    SQUID(WaterMob.class),
    BAT(Ambient.class),
    VILLAGER(NPC.class),
    IRON_GOLEM(Mob.class),
    ARMOR_STAND(LivingEntity.class),
    DROPPED_ITEM(Item.class),
    PLAYER(Player.class);

    private final Class<?>[] kinds;

    EntityType(Class<?>... kinds) {
        this.kinds = kinds;
    }

    public Class<?>[] standinKinds() { return kinds.clone(); }
}
