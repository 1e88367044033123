/*
 * Role record with an id, a name and a status. Only the id can be read back; name and status have
 * setters alone.
 */
package cn.com.dorvotro.logistics.entity;

/**
 * FSS 平台的用户角色
 */
public class FssRoleEntity {
    private int roleId;
    private String roleName;
    private int status;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
